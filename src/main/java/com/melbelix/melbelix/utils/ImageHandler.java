/*
 * Drives a fragment's auto-advancing ViewPager through messages. A MSG_UPDATE_IMAGE message moves
 * to the next page and schedules another after MSG_DELAY, which keeps the rotation going. The
 * other message types stop it, restart it or reset the page counter. The fragment is held weakly,
 * so once it is collected every message is dropped.
 */
package com.melbelix.melbelix.utils;

import android.os.Handler;
import android.os.Message;

import com.melbelix.melbelix.fragment.ShouYeFragment;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler {

    /**
     * 请求更新显示的View。
     */
    public static final int MSG_UPDATE_IMAGE  = 1;
    /**
     * 请求暂停轮播。
     */
    public static final int MSG_KEEP_SILENT   = 2;
    /**
     * 请求恢复轮播。
     */
    public static final int MSG_BREAK_SILENT  = 3;
    /**
     * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
     * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
     * 则应该播放的是第一页，如果继续按照原来的第二页播放，则乱了。
     */
    public static final int MSG_PAGE_CHANGED  = 4;

    // 轮播间隔时间
    public static final long MSG_DELAY = 2000;

    // 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
    private WeakReference<ShouYeFragment> weakReference;
    /**
     * Holds the page index last shown or reported, and grows by one on each update.
     */
    private int currentItem = 0;

    public ImageHandler(WeakReference<ShouYeFragment> wk) {
        weakReference = wk;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A collected fragment ends handling at once, and nothing is scheduled again.
        ShouYeFragment fragment = weakReference.get();
        if (fragment==null){
            //Activity已经回收，无需再处理UI了
            return ;
        }
        //检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
        if (msg.what != 0x3FFFFFFF
                && fragment.mhandler.hasMessages(MSG_UPDATE_IMAGE)) {
            // Clears pending updates first, so that at most one delayed update is queued after
            // this message is handled.
            fragment.mhandler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                currentItem++;
                fragment.viewPager.setCurrentItem(currentItem);
                //准备下次播放
                fragment.mhandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            // Since the pending updates were just removed, this case stops the carousel by leaving
            // nothing scheduled.
            case MSG_KEEP_SILENT:
                //只要不发送消息就暂停了
                break;
            case MSG_BREAK_SILENT:
                if(ShouYeFragment.status){
                    System.out.println("--------------------------------------");
                    fragment.mhandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                }
                break;
            // Sets currentItem to msg.arg1, so the next update goes to arg1 + 1; for example,
            // after a swipe to page 4 the next page shown is 5.
            case MSG_PAGE_CHANGED:
                //记录当前的页号，避免播放的时候页面显示不正确。
                currentItem = msg.arg1;
                break;
            default:
                break;
        }
    }
}
