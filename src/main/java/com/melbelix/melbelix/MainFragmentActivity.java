/*
 * Hosts the app's five tab screens as fragments that are added once and then only shown or hidden.
 * Each fragment stays attached and keeps its state when another tab is chosen. Each bottom-bar
 * click swaps the five tab icons: the chosen tab gets its 01 image and the others their 02 image.
 * The same click then commits one transaction that shows that tab's fragment and hides the other
 * four. The youzhuan and yaoqing tabs also open a login/register dialog when Utils.MyToken is
 * empty. The Back key asks for confirmation before closing. An incoming intent carrying
 * fromCollection switches to the fenlei tab.
 */
package com.melbelix.melbelix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbelix.melbelix.fragment.FenleiFragment;
import com.melbelix.melbelix.fragment.MyFragment;
import com.melbelix.melbelix.fragment.ShouYeFragment;
import com.melbelix.melbelix.fragment.YaoQingFragment;
import com.melbelix.melbelix.fragment.YouZhuanFragment;
import com.melbelix.melbelix.login.LoginActivity;
import com.melbelix.melbelix.login.RegisterOneActivity;
import com.melbelix.melbelix.utils.RefreshLayout;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

public class MainFragmentActivity extends FragmentActivity {

    /**
     * Bottom-bar containers; each one's click listener selects a tab.
     */
    LinearLayout shouye, fenlei, youzhuan, yaoqing, wode;

    /**
     * Tab icons, one per container; their backgrounds mark which tab is selected.
     */
    ImageView shouyec, fenleic, youzhuanc, yaoqingc, wodec;

    /**
     * Assigned after setbottomlisener runs, which works because the click listeners read fm only
     * when clicked.
     */
    FragmentManager fm;
    //申明Fragment对象
    FenleiFragment fenleiFragment;
    /**
     * Each fragment field is set once in onCreate, either to a new instance or to the copy
     * restored under its tag.
     */
    YouZhuanFragment youZhuanFragment;
    YaoQingFragment yaoQingFragment;
    MyFragment myfragment;

    ShouYeFragment shouYeFragment;
    RefreshLayout refreshLayout;

    /**
     * Kept as fields so the buttons inside each dialog can dismiss it: dialog1 is the login
     * prompt, dialog2 the exit confirmation.
     */
    Dialog dialog1;
    Dialog dialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        setbottomlisener();
        fm = getSupportFragmentManager();
        // A recreated activity gets its five fragments back from fm, shown or hidden as they were,
        // so they are looked up by their tags instead of being added a second time.
        if (savedInstanceState != null) {
            myfragment = (MyFragment) fm.findFragmentByTag("wode");
            fenleiFragment = (FenleiFragment) fm.findFragmentByTag("fenlei");
            yaoQingFragment = (YaoQingFragment) fm.findFragmentByTag("yaoqing");
            youZhuanFragment = (YouZhuanFragment) fm.findFragmentByTag("youzhuan");
            shouYeFragment = (ShouYeFragment) fm.findFragmentByTag("shouye");
            return;
        }
        // First launch only: a restored activity has returned above with its fragments already in
        // fm.
        myfragment = new MyFragment();
        fenleiFragment = new FenleiFragment();
        yaoQingFragment = new YaoQingFragment();
        youZhuanFragment = new YouZhuanFragment();
        shouYeFragment = new ShouYeFragment();

        FragmentTransaction transaction = fm.beginTransaction();
        // All five share one container and are told apart only by visibility; these tags must
        // match the ones looked up on restore.
        transaction.add(R.id.fragment, shouYeFragment, "shouye");
        transaction.add(R.id.fragment, youZhuanFragment, "youzhuan");
        transaction.add(R.id.fragment, yaoQingFragment, "yaoqing");
        transaction.add(R.id.fragment, fenleiFragment, "fenlei");
        transaction.add(R.id.fragment, myfragment, "wode");

        // Only the home fragment is left visible, matching the home icon that setbottomlisener
        // marks as selected.
        transaction.hide(youZhuanFragment);
        transaction.hide(yaoQingFragment);
        transaction.hide(fenleiFragment);
        transaction.hide(myfragment);

        transaction.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Binds the bar's views and installs five listeners that differ only in which icon gets its 01
     * image and which fragment is shown. The same show/hide pattern appears in onNewIntent.
     */
    public void setbottomlisener() {
        shouye = (LinearLayout) findViewById(R.id.zhuye);
        fenlei = (LinearLayout) findViewById(R.id.fenlei);
        youzhuan = (LinearLayout) findViewById(R.id.youzhuan);
        yaoqing = (LinearLayout) findViewById(R.id.yaoqing);
        wode = (LinearLayout) findViewById(R.id.wode);
        shouyec = (ImageView) findViewById(R.id.zhuyechild);
        // Home starts out selected, since onCreate leaves only the home fragment visible on first
        // launch.
        shouyec.setBackgroundResource(R.mipmap.zhuye01);
        fenleic = (ImageView) findViewById(R.id.fenleichild);
        youzhuanc = (ImageView) findViewById(R.id.youzhuanchild);
        yaoqingc = (ImageView) findViewById(R.id.yaoqingchild);
        wodec = (ImageView) findViewById(R.id.wodechild);


        shouye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouyec.setBackgroundResource(R.mipmap.zhuye01);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);

                // show and hide keep every fragment attached, so returning to a tab finds its
                // views and state as they were left.
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.show(shouYeFragment);
                transaction.hide(myfragment);
                transaction.hide(fenleiFragment);
                transaction.hide(yaoQingFragment);
                transaction.hide(youZhuanFragment);
                transaction.commit();
            }
        });
        fenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei01);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(shouYeFragment);
                transaction.hide(myfragment);
                transaction.show(fenleiFragment);
                transaction.hide(yaoQingFragment);
                transaction.hide(youZhuanFragment);
                transaction.commit();
            }
        });
        youzhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not stop the click: the icons and fragment below still switch,
                // so the tab changes behind the prompt.
                if(Utils.MyToken.equals("")){
                    mydialog();
                }


                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_01);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(shouYeFragment);
                transaction.hide(myfragment);
                transaction.hide(fenleiFragment);
                transaction.hide(yaoQingFragment);
                transaction.show(youZhuanFragment);
                transaction.commit();
                MainFragmentActivity.this.overridePendingTransition(0,0);

            }
        });
        yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the youzhuan tab: the prompt opens and the tab still switches.
                if(Utils.MyToken.equals("")){
                    mydialog();
                }


                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_01);
                wodec.setBackgroundResource(R.mipmap.wode_02);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(shouYeFragment);
                transaction.hide(myfragment);
                transaction.hide(fenleiFragment);
                transaction.show(yaoQingFragment);
                transaction.hide(youZhuanFragment);
                transaction.commit();
            }
        });
        // Unlike youzhuan and yaoqing, this tab opens without checking Utils.MyToken.
        wode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_01);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(shouYeFragment);
                transaction.show(myfragment);
                transaction.hide(fenleiFragment);
                transaction.hide(yaoQingFragment);
                transaction.hide(youZhuanFragment);
                transaction.commit();

                MainFragmentActivity.this.overridePendingTransition(0,0);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds an exit confirmation on the shared dialog_exit layout, reusing its tologin and
     * toregister views as cancel and confirm.
     */
    private void dialog() {
        dialog2=new Dialog(this, R.style.whiteback);

        View v=LayoutInflater.from(this).inflate(R.layout.dialog_exit,null,
                false);
        TextView intro= (TextView) v.findViewById(R.id.intro);
        TextView cancel= (TextView) v.findViewById(R.id.tologin);
        TextView confirm= (TextView) v.findViewById(R.id.toregister);

        // The texts are set here because the layout's own texts belong to the login prompt built
        // by mydialog.
        intro.setText("是否退出又赚了?");
        cancel.setText("取消");
        confirm.setText("确定");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                // Dismissing first keeps the dialog from outliving the activity's window when
                // finish closes it.
                finish();
            }
        });

        dialog2.setContentView(v);
        dialog2.show();
    }

    /**
     * Shows dialog_exit with its layout texts; each button dismisses the dialog and opens login or
     * registration on top of this activity, which stays open.
     */
    private void mydialog() {
        dialog1=new Dialog(this, R.style.notitle);

        View v=LayoutInflater.from(this).inflate(R.layout.dialog_exit,null,
                false);

        TextView tologin= (TextView) v.findViewById(R.id.tologin);
        TextView toregister= (TextView) v.findViewById(R.id.toregister);



        tologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                Intent intent=new Intent(MainFragmentActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        toregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();

                Intent intent=new Intent(MainFragmentActivity.this, RegisterOneActivity.class);
                startActivity(intent);

            }
        });

        // The view was just inflated and not yet measured, so both getWidth and getHeight return 0
        // here.
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(v.getWidth(),v.getHeight());
        v.setLayoutParams(params);
        dialog1.setContentView(v);
        dialog1.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default action of finishing the activity is
        // replaced by the confirmation dialog.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            dialog();
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first started the
        // activity and ignore this one's extras.
        setIntent(intent);
        // The extra defaults to false, so an intent without it leaves the current tab as it is.
        boolean iscollection=getIntent().getBooleanExtra("fromCollection",false);
        if (iscollection){
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(shouYeFragment);
            transaction.hide(myfragment);
            transaction.show(fenleiFragment);
            transaction.hide(yaoQingFragment);
            transaction.hide(youZhuanFragment);
            transaction.commit();
            // Icon states match those set by the fenlei tab's click listener, so the bar agrees
            // with the fragment now shown.
            shouyec.setBackgroundResource(R.mipmap.zhuye02);
            fenleic.setBackgroundResource(R.mipmap.fenlei01);
            youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
            yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
            wodec.setBackgroundResource(R.mipmap.wode_02);
        }
    }
}
