/*
 * Part of the stand-in for the shop's backend (see ShopServer): the answer of each path the app
 * calls, over the in-memory state. Each route names the parameters it reads and the keys it sends;
 * where callers differ, every caller's names are accepted.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static server.ShopServer.*;

final class ShopRoutes {

    private ShopRoutes() {}

    static void register(Map<String, Route> ROUTES) {
        // ---- account: register, login, passwords ----
        // checkPhone (RegisterOne): phone -> success when the phone is free.
        ROUTES.put("checkPhone", q -> {
            String phone = q.need("请输入手机号码", "phone");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不对");
            if (byPhone(phone) != null) throw new Fail("该手机号已注册");
            return ok("手机号可以注册", null);
        });
        // getCode (RegisterTwo): phone -> record.code (a new random 6-digit code, kept per phone).
        ROUTES.put("getCode", q -> {
            String phone = q.need("请输入手机号码", "phone");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不对");
            return ok("验证码已发送", obj("code", newCode(phone)));
        });
        // my/checkCode (RegisterThree): code = invite code = a registered user's phone.
        ROUTES.put("my/checkCode", q -> {
            String code = q.need("请输入邀请码", "code", "tjPhone");
            if (byPhone(code) == null) throw new Fail("邀请码不存在");
            return ok("邀请码有效", null);
        });
        // setPsAndName (RegisterThree): phone, name (nickname), passWord, code, [tjPhone] -> new user.
        // The phone must have been sent a code (getCode) first, and code must be that code.
        ROUTES.put("setPsAndName", q -> {
            String phone = q.need("手机号码不能为空", "phone");
            String name = q.need("昵称不能为空", "name", "nickName", "nickname");
            String pw = q.need("密码不能为空", "passWord", "password");
            String tj = q.s("tjPhone");
            if (tj != null && tj.trim().isEmpty()) tj = null;
            if (byPhone(phone) != null) throw new Fail("该手机号已注册");
            if (!codes.containsKey(phone)) throw new Fail("请先获取验证码");
            if (!codes.get(phone).equals(q.s("code"))) throw new Fail("验证码错误");
            if (pw.length() < 6) throw new Fail("密码长度不能少于6位");
            User ref = tj == null ? null : byPhone(tj.trim());
            if (tj != null && (ref == null || ref.phone.equals(phone))) throw new Fail("邀请码不存在");
            User u = new User();
            u.id = 1;
            for (int id : users.keySet()) u.id = Math.max(u.id, id + 1);
            u.phone = phone;
            u.nickName = name;
            u.password = pw;
            u.status = 1;
            u.headImg = "head_" + u.id;
            u.tjPhone = ref == null ? null : ref.phone;
            users.put(u.id, u);
            codes.remove(phone);
            if (ref != null) addCoins(ref, num(settings.get("inviteReward")), "好友奖励");
            return ok("注册成功", null);
        });
        // firstLogin (Login): userName (phone), possWord -> record.user {id, phone, nickName,
        // headImg, status, token, weixinCard?, zifubaoCard?, zfPassWord?}.
        ROUTES.put("firstLogin", q -> {
            String name = q.need("请输入账号", "userName", "phone");
            String pw = q.s("possWord", "passWord", "password");
            User u = byPhone(name);
            if (u == null) throw new Fail("用户不存在");
            if (pw == null || !pw.equals(u.password)) throw new Fail("密码错误");
            String token = newToken();
            tokens.put(token, u.id);
            return ok("登录成功", obj("user", userJson(u, token)));
        });
        // updatePsw (Forget, PayPasswdChange): phone alone -> record.code; phone + passWord
        // + code (the last code) -> the login password is reset.
        ROUTES.put("updatePsw", q -> {
            String phone = q.need("请填写手机号码", "phone");
            User u = byPhone(phone);
            if (u == null) throw new Fail("该手机号未注册");
            String pw = q.s("passWord", "password");
            if (pw == null) return ok("验证码已发送", obj("code", newCode(phone)));
            String code = q.s("code");
            if (code == null || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
            if (pw.length() < 6) throw new Fail("密码长度不能少于6位");
            u.password = pw;
            codes.remove(phone);
            return ok("密码修改成功", null);
        });
        // my/checkPwd: token + passWord (UpdatePasswd) checks the login password; token +
        // zfPassWord checks the pay password; with money + type (TiXianMoney: type 0 Alipay,
        // 2 WeChat) it also submits a withdrawal of money; with money alone (MoneyPay) it checks the
        // balance covers it.
        ROUTES.put("my/checkPwd", q -> {
            User u = q.user();
            if (q.has("passWord")) {
                if (!q.s("passWord").equals(u.password)) throw new Fail("密码错误");
                return ok("密码正确", null);
            }
            String zf = q.s("zfPassWord");
            if (zf == null) throw new Fail("请输入密码");
            if (u.zfPassWord == null) throw new Fail("请先设置支付密码");
            if (!zf.equals(u.zfPassWord)) throw new Fail("支付密码错误");
            if (!q.has("money")) return ok("密码正确", null);
            double money = round(q.d("money", 0));
            if (money <= 0) throw new Fail("金额不正确");
            if (!q.has("type")) {
                if (u.coins < money) throw new Fail("当前赚币不足!");
                return ok("密码正确", null);
            }
            int type = q.i("type", 0);
            if (type == 0 && u.zifubaoCard == null) throw new Fail("请先绑定支付宝");
            if (type == 2 && u.weixinCard == null) throw new Fail("请先绑定微信");
            if (type != 0 && type != 2) throw new Fail("提现方式不正确");
            if (u.coins < money) throw new Fail("可提现赚币不足");
            u.coins = round(u.coins - money);
            u.frozen = round(u.frozen + money);
            Withdraw w = new Withdraw();
            w.userId = u.id;
            w.amount = money;
            w.payType = type;
            w.status = 0;
            w.date = now();
            withdraws.add(w);
            log(u, -money, "提现");
            return ok("提现申请已提交", null);
        });
        // my/updateMy: token + one of passWord, zfPassWord (+ code: the last code updatePsw sent to
        // the user's phone), nickName (also nickname / name).
        ROUTES.put("my/updateMy", q -> {
            User u = q.user();
            boolean any = false;
            if (q.has("passWord")) {
                if (q.s("passWord").length() < 6) throw new Fail("密码长度不能少于6位");
                u.password = q.s("passWord");
                any = true;
            }
            if (q.has("zfPassWord")) {
                if (q.s("zfPassWord").length() < 6) throw new Fail("密码长度不能少于6位");
                if (!q.has("code") || !q.s("code").equals(codes.get(u.phone))) throw new Fail("验证码错误");
                u.zfPassWord = q.s("zfPassWord");
                codes.remove(u.phone);
                any = true;
            }
            String nick = q.s("nickName", "nickname", "name");
            if (nick != null) {
                if (nick.trim().isEmpty()) throw new Fail("昵称不能为空");
                u.nickName = nick.trim();
                any = true;
            }
            if (!any) throw new Fail("没有要修改的信息");
            return ok("修改成功", obj("user", userJson(u, null)));
        });
        // my/saveHead: multipart file + token -> record.data.headImg (the stored upload's URL).
        ROUTES.put("my/saveHead", q -> {
            User u = q.user();
            byte[] f = q.files.isEmpty() ? null
                    : q.files.containsKey("file") ? q.files.get("file") : q.files.values().iterator().next();
            if (f == null || f.length == 0) throw new Fail("请选择图片");
            String name = "upload_" + u.id + "_" + (nextUpload++);
            uploads.put(name, f);
            u.headImg = name;
            return ok("上传成功", obj("data", obj("headImg", img(name))));
        });
        // my/bunldCard: token + zfbCard (Alipay account) or wxCard (WeChat account).
        ROUTES.put("my/bunldCard", q -> {
            User u = q.user();
            String zfb = q.s("zfbCard", "zifubaoCard"), wx = q.s("wxCard", "weixinCard");
            if ((zfb == null || zfb.trim().isEmpty()) && (wx == null || wx.trim().isEmpty()))
                throw new Fail("请输入账号");
            if (zfb != null && !zfb.trim().isEmpty()) u.zifubaoCard = zfb.trim();
            if (wx != null && !wx.trim().isEmpty()) u.weixinCard = wx.trim();
            return ok("绑定成功", null);
        });
        // my/saveAdress: token, name (receiver), phone, adress, post, [orderId] -> kept on the
        // user (later orders carry it) and set on that order when it is the user's.
        ROUTES.put("my/saveAdress", q -> {
            User u = q.user();
            String adr = q.need("地址信息不能为空", "adress", "address");
            u.adr = adr;
            u.adrMan = q.s("name", "receiver");
            u.adrPhone = q.s("phone");
            u.adrPost = q.s("post");
            Order o = orders.get(q.i("orderId", -1));
            if (o != null && o.userId == u.id) {
                o.adr = u.adr;
                o.man = u.adrMan;
                o.phone = u.adrPhone;
                o.post = u.adrPost;
            }
            return ok("保存成功", null);
        });
        // my/takeSugget: token + the text (content / sugget / suggestion / text / message).
        ROUTES.put("my/takeSugget", q -> {
            User u = q.user();
            String text = q.need("请填写您的建议", "content", "sugget", "suggestion", "suggest", "text", "message");
            suggestions.add(new String[]{"" + u.id, text, now()});
            return ok("感谢您的建议", null);
        });
        // my/beVip: token -> pays the VIP price in coins and makes the user a 赚客 (status 2).
        ROUTES.put("my/beVip", q -> {
            User u = q.user();
            if (u.status == 2) throw new Fail("您已经是赚客");
            double price = num(settings.get("vipPrice"));
            if (u.coins < price) throw new Fail("当前赚币不足!");
            if (price > 0) log(u, -price, "成为赚客");
            u.coins = round(u.coins - price);
            u.status = 2;
            return ok("开通成功", obj("user", userJson(u, null)));
        });

        // ---- money and friends ----
        // my/myGold: token -> record.data {price, djPrice, ktxPrice, jrPrice, hyfhPrice} (numbers).
        ROUTES.put("my/myGold", q -> {
            User u = q.user();
            String today = now().substring(0, 10);
            double jr = 0, hy = 0;
            for (CoinLog l : coinLogs) {
                if (l.userId != u.id) continue;
                if (l.amount > 0 && l.time.startsWith(today)) jr += l.amount;
                if ("好友分红".equals(l.type)) hy += l.amount;
            }
            JSONObject d = new JSONObject();
            d.put("price", round(u.coins + u.frozen));
            d.put("djPrice", round(u.frozen));
            d.put("ktxPrice", round(u.coins));
            d.put("jrPrice", round(jr));
            d.put("hyfhPrice", round(hy));
            return ok("查询成功", obj("data", d));
        });
        // my/getCoinLog: token (or userId) -> record.data[] {coin (String, signed), type, timeStr}.
        ROUTES.put("my/getCoinLog", q -> {
            User u = q.userOrId();
            JSONArray a = new JSONArray();
            for (int i = coinLogs.size() - 1; i >= 0; i--) {
                CoinLog l = coinLogs.get(i);
                if (l.userId != u.id) continue;
                a.put(obj("coin", (l.amount > 0 ? "+" : "") + money(l.amount), "type", l.type, "timeStr", l.time));
            }
            return ok("查询成功", obj("data", a));
        });
        // my/getWithDraw: token (or userId), [status: 0 审核中, 1 已到账, 3 已驳回; any other value =
        // all] -> record.data[] {dateStr, account (number), status (String text)}.
        ROUTES.put("my/getWithDraw", q -> {
            User u = q.userOrId();
            int st = q.i("status", -1);
            JSONArray a = new JSONArray();
            for (int i = withdraws.size() - 1; i >= 0; i--) {
                Withdraw w = withdraws.get(i);
                if (w.userId != u.id || ((st == 0 || st == 1 || st == 3) && w.status != st)) continue;
                String text = w.status == 0 ? "审核中" : w.status == 1 ? "已到账" : "已驳回";
                a.put(obj("dateStr", w.date, "account", w.amount, "status", text));
            }
            return ok("查询成功", obj("data", a));
        });
        // my/myFriend: phone -> record {first, secend, third, all} (invited users by tjPhone chain).
        ROUTES.put("my/myFriend", q -> {
            User u = byPhone(q.need("用户不存在", "phone"));
            if (u == null) throw new Fail("用户不存在");
            int[] n = friendCounts(u);
            return ok("查询成功", obj("first", n[0], "secend", n[1], "third", n[2], "all", n[0] + n[1] + n[2]));
        });
        // my/shareFriend: token -> record.data {fenhong, allFrind, hyjl, vip}. YaoQingFragment also
        // calls it logged out, with no token, and reads record.data: that call gets all zeros.
        ROUTES.put("my/shareFriend", q -> {
            String t = q.s("token");
            if (t == null || t.isEmpty()) {
                return ok("查询成功", obj("data", obj("fenhong", 0.0, "allFrind", 0, "hyjl", 0.0, "vip", 0.0)));
            }
            User u = q.user();
            double fh = 0, hy = 0, vip = 0;
            for (CoinLog l : coinLogs) {
                if (l.userId != u.id) continue;
                if ("好友分红".equals(l.type)) fh += l.amount;
                if ("好友奖励".equals(l.type)) hy += l.amount;
                if ("VIP奖励".equals(l.type)) vip += l.amount;
            }
            int[] n = friendCounts(u);
            return ok("查询成功", obj("data", obj("fenhong", round(fh), "allFrind", n[0] + n[1] + n[2],
                    "hyjl", round(hy), "vip", round(vip))));
        });

        // ---- adverts, kinds, goods ----
        // adert/getAdert: type, num -> record.imageList[] {url, content, goodId}.
        ROUTES.put("adert/getAdert", q -> {
            List<String[]> list = adverts.get(q.i("type", -1));
            int num = q.i("num", 1);
            JSONArray a = new JSONArray();
            if (list != null) {
                for (int i = 0; i < list.size() && (num <= 0 || i < num); i++) {
                    String[] ad = list.get(i);
                    a.put(obj("url", img(ad[0]), "content", ad[2], "goodId", (int) num(ad[1])));
                }
            }
            return ok("查询成功", obj("imageList", a));
        });
        // goods/getGoodsType: key (GOODS_TYPE) -> record.data[] {cname, val}.
        ROUTES.put("goods/getGoodsType", q -> {
            String key = q.s("key");
            JSONArray a = new JSONArray();
            for (String[] k : kinds) if (k[0].equals(key)) a.put(obj("cname", k[1], "val", k[2]));
            if (a.length() == 0) throw new Fail("无分类信息");
            return ok("查询成功", obj("data", a));
        });
        // goods/getFirstType: key (a main kind's val) -> record.data[] {name, url, id}.
        ROUTES.put("goods/getFirstType", q -> {
            String key = q.s("key");
            JSONArray a = new JSONArray();
            for (Kind1 k : kinds1) if (k.parentVal.equals(key)) a.put(obj("name", k.name, "url", img(k.icon), "id", k.id));
            if (a.length() == 0) throw new Fail("无相关分类信息");
            return ok("查询成功", obj("data", a));
        });
        // goods/getSecendType: typeId (first- or second-level kind), page, [name] -> record.data[]
        // goods rows {id, name, price (String), url, fare}.
        ROUTES.put("goods/getSecendType", q -> ok("查询成功", obj("data",
                rows(page(kindGoods(q.i("typeId", -1), q.s("name"), null), q.i("page", 1))))));
        // goods/getFujinGoods: area (location text), typeId, page, [name] -> goods of that kind
        // whose area text is part of the location (or the other way round).
        ROUTES.put("goods/getFujinGoods", q -> ok("查询成功", obj("data",
                rows(page(kindGoods(q.i("typeId", -1), q.s("name"), q.s("area") == null ? "" : q.s("area")),
                        q.i("page", 1))))));
        // goods/getZTYP (themes) and goods/getZRYP (hot): modleType, page -> goods rows.
        Route byType = q -> {
            int t = q.i("modleType", -1);
            List<Good> l = new ArrayList<>();
            for (Good g : goods.values()) if (g.types.contains(t)) l.add(g);
            return ok("查询成功", obj("data", rows(page(l, q.i("page", 1)))));
        };
        ROUTES.put("goods/getZTYP", byType);
        ROUTES.put("goods/getZRYP", byType);
        // goods/getYPTJ (recommended): page -> all goods, best sellers first.
        ROUTES.put("goods/getYPTJ", q -> {
            List<Good> l = new ArrayList<>(goods.values());
            l.sort((a, b) -> b.sold - a.sold);
            return ok("查询成功", obj("data", rows(page(l, q.i("page", 1)))));
        });
        // goods/findGoodByGoodsName: name (substring), page, [type] -> goods rows.
        ROUTES.put("goods/findGoodByGoodsName", q -> {
            String name = q.s("name") == null ? "" : q.s("name").trim().toLowerCase(Locale.ROOT);
            List<Good> l = new ArrayList<>();
            for (Good g : goods.values()) if (g.name.toLowerCase(Locale.ROOT).contains(name)) l.add(g);
            return ok("查询成功", obj("data", rows(page(l, q.i("page", 1)))));
        });
        // goods/getGoodsList: goodId -> record.goodsList[] of GoodInfo (empty when unknown).
        ROUTES.put("goods/getGoodsList", q -> {
            JSONArray a = new JSONArray();
            Good g = goods.get(q.i("goodId", -1));
            if (g != null) a.put(goodInfo(g));
            return ok("查询成功", obj("goodsList", a));
        });
        // goods/getColorAndSize: storeId, goodName (or goodId) -> record.data = one array per
        // colour of {color, size, account, newPrice, name, fare, urlHead, url}.
        ROUTES.put("goods/getColorAndSize", q -> {
            Good g = goods.get(q.i("goodId", -1));
            String name = q.s("goodName", "name");
            int store = q.i("storeId", -1);
            for (Good c : goods.values()) if (g == null && c.name.equals(name) && (store < 0 || c.storeId == store)) g = c;
            if (g == null) throw new Fail("商品不存在");
            JSONArray data = new JSONArray();
            for (int k = 0; k < g.colours.size(); k++) {
                Colour c = g.colours.get(k);
                JSONArray inner = new JSONArray();
                for (Size s : c.sizes) {
                    inner.put(obj("color", c.name, "size", s.name, "account", s.stock, "newPrice", s.price,
                            "name", g.name, "fare", g.fare, "urlHead", img("g" + g.id + "c" + k + "_big"),
                            "url", img("g" + g.id + "c" + k)));
                }
                data.put(inner);
            }
            return ok("查询成功", obj("data", data));
        });
        // goods/getStore: storeId, page -> record.store {image, name, id}, record.goods[] rows.
        ROUTES.put("goods/getStore", q -> {
            Store s = stores.get(q.i("storeId", -1));
            if (s == null) throw new Fail("店铺不存在");
            List<Good> l = new ArrayList<>();
            for (Good g : goods.values()) if (g.storeId == s.id) l.add(g);
            return ok("查询成功", obj("store", obj("id", s.id, "name", s.name, "image", img(s.icon)),
                    "goods", rows(page(l, q.i("page", 1)))));
        });
        // goods/getComent: goodId -> record.data[] {coment, dateStr, phone, star, headImg}, newest first.
        ROUTES.put("goods/getComent", q -> {
            int gid = q.i("goodId", -1);
            JSONArray a = new JSONArray();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                if (c.goodId != gid) continue;
                User u = users.get(c.userId);
                a.put(obj("coment", c.text, "dateStr", c.date, "phone", u.phone, "star", c.star,
                        "headImg", img(u.headImg)));
            }
            return ok("查询成功", obj("data", a));
        });
        // goods/saveComent: token, goodId, coment, star (1-5), [orderId, storeId, userId]. With an
        // orderId of the user's, that order must await a comment (status 3) and becomes done (4).
        ROUTES.put("goods/saveComent", q -> {
            User u = q.user();
            Good g = goods.get(q.i("goodId", -1));
            if (g == null) throw new Fail("商品不存在");
            String text = q.need("请评论后提交", "coment", "comment", "content");
            int star = q.i("star", 0);
            if (star < 1 || star > 5) throw new Fail("请选择评分");
            Order o = orders.get(q.i("orderId", -1));
            if (o != null && o.userId == u.id) {
                if (o.status != 3) throw new Fail("该订单不能评价");
                o.status = 4;
            }
            Comment c = new Comment();
            c.goodId = g.id;
            c.userId = u.id;
            c.star = star;
            c.text = text;
            c.date = now();
            comments.add(c);
            return ok("评价成功", null);
        });

        // ---- orders ----
        // order/saveOrder: token, goodId, acount, [color, size, price, userId, storeId,
        // goldCoin, goodPrice, postPrice] -> a new unpaid order (status 0) -> record.data {id}. Its
        // colour and size are the first variant that matches the ones sent; prices and postage come
        // from the shop's own data.
        ROUTES.put("order/saveOrder", q -> {
            User u = q.user();
            Good g = goods.get(q.i("goodId", -1));
            if (g == null) throw new Fail("商品不存在");
            int n = q.i("acount", 1);
            if (n < 1) throw new Fail("商品数量不能少于1件");
            String col = q.s("color"), size = q.s("size");
            Colour vc = null;
            Size vs = null;
            for (Colour c : g.colours) {
                for (Size s : c.sizes) {
                    if ((col == null || col.equals(c.name)) && (size == null || size.equals(s.name)) && vs == null) {
                        vc = c;
                        vs = s;
                    }
                }
            }
            int stock = vs != null ? vs.stock : g.stock;
            if (n > stock || n > g.stock) throw new Fail("库存不足");
            Order o = new Order();
            o.id = nextOrderId++;
            o.userId = u.id;
            o.goodId = g.id;
            o.acount = n;
            o.newPrice = vs != null ? vs.price : g.newPrice;
            o.postPrice = fare(g);
            o.color = vc != null ? vc.name : "";
            o.size = vs != null ? vs.name : "";
            o.man = u.adrMan;
            o.phone = u.adrPhone;
            o.adr = u.adr;
            o.post = u.adrPost;
            o.time = now();
            orders.put(o.id, o);
            return ok("下单成功", obj("data", orderRow(o)));
        });
        // order/getAllOrder: token, [status] -> record.data[] order rows of that status, newest first.
        ROUTES.put("order/getAllOrder", q -> {
            User u = q.user();
            int st = q.has("status") ? q.i("status", -1) : -1;
            List<Order> l = new ArrayList<>(orders.values());
            JSONArray a = new JSONArray();
            for (int i = l.size() - 1; i >= 0; i--) {
                Order o = l.get(i);
                if (o.userId == u.id && (st < 0 || o.status == st)) a.put(orderRow(o));
            }
            return ok("查询成功", obj("data", a));
        });
        // order/getOrderInfo: token, orderId -> record.data = the order row.
        ROUTES.put("order/getOrderInfo", q -> ok("查询成功", obj("data", orderRow(ownOrder(q)))));
        // order/deleteOrder: token, orderId -> the user's order is removed.
        ROUTES.put("order/deleteOrder", q -> {
            Order o = ownOrder(q);
            orders.remove(o.id);
            return ok("删除成功", null);
        });
        // order/sureReceiv: token, orderId -> shipped order (2) received (3); the good's goldCoin
        // per piece is credited.
        ROUTES.put("order/sureReceiv", q -> {
            Order o = ownOrder(q);
            if (o.status != 2) throw new Fail("订单未发货或已收货");
            o.status = 3;
            Good g = goods.get(o.goodId);
            if (g != null && g.goldCoin > 0) addCoins(users.get(o.userId), g.goldCoin * o.acount, "购物返赚币");
            return ok("确认收货成功", null);
        });
        // order/successPay: token, orderId -> an order paid by pay/zbPay moves from 0 to 1 (stock and
        // sold counts follow).
        ROUTES.put("order/successPay", q -> {
            Order o = ownOrder(q);
            if (o.status != 0) throw new Fail("订单状态不正确");
            if (!o.paid) throw new Fail("订单未支付");
            o.status = 1;
            Good g = goods.get(o.goodId);
            if (g != null) {
                g.stock = Math.max(0, g.stock - o.acount);
                g.sold += o.acount;
                for (Colour c : g.colours)
                    if (c.name.equals(o.color)) for (Size s : c.sizes)
                        if (s.name.equals(o.size)) s.stock = Math.max(0, s.stock - o.acount);
            }
            return ok("支付成功", null);
        });

        // ---- collections ----
        // collection/save: token, type 0 + goodId or type 1 + storeId.
        ROUTES.put("collection/save", q -> {
            User u = q.user();
            int type = q.i("type", 0);
            int target = type == 1 ? q.i("storeId", -1) : q.i("goodId", -1);
            if (type == 1 ? !stores.containsKey(target) : !goods.containsKey(target))
                throw new Fail(type == 1 ? "店铺不存在" : "商品不存在");
            for (Collect c : collects)
                if (c.userId == u.id && c.type == type && c.target == target) throw new Fail("已经收藏过了");
            Collect c = new Collect();
            c.id = nextCollectId++;
            c.userId = u.id;
            c.type = type;
            c.target = target;
            collects.add(c);
            return ok("收藏成功", null);
        });
        // collection/getList: userId (or token), type -> record.data[]: goods {id, name, url, price,
        // fare, collectId}; stores {id, name, url, collectId}. id = the good's / store's id.
        ROUTES.put("collection/getList", q -> {
            User u = q.userOrId();
            int type = q.i("type", 0);
            JSONArray a = new JSONArray();
            for (int i = collects.size() - 1; i >= 0; i--) {
                Collect c = collects.get(i);
                if (c.userId != u.id || c.type != type) continue;
                if (type == 1) {
                    Store s = stores.get(c.target);
                    if (s != null) a.put(obj("id", s.id, "name", s.name, "url", img(s.icon), "collectId", c.id));
                } else {
                    Good g = goods.get(c.target);
                    if (g != null) {
                        JSONObject r = row(g);
                        r.put("collectId", c.id);
                        a.put(r);
                    }
                }
            }
            return ok("查询成功", obj("data", a));
        });
        // collection/delete: token (or userId), and goodId, storeId or id (the id getList gave;
        // with type when sent), or collectId.
        ROUTES.put("collection/delete", q -> {
            User u = q.userOrId();
            int type = q.i("type", -1);
            int cid = q.i("collectId", -1);
            int target = q.has("goodId") ? q.i("goodId", -1) : q.has("storeId") ? q.i("storeId", -1) : q.i("id", -1);
            if (q.has("goodId")) type = 0;
            else if (q.has("storeId")) type = 1;
            Collect hit = null;
            for (Collect c : collects) {
                if (c.userId != u.id) continue;
                if (cid >= 0 ? c.id == cid : c.target == target && (type < 0 || c.type == type)) {
                    hit = c;
                    break;
                }
            }
            if (hit == null) throw new Fail("收藏不存在");
            collects.remove(hit);
            return ok("删除成功", null);
        });

        // ---- payment ----
        // pay/zbPay: token, orderId, [price, comment] -> debits the order's total (goods + postage)
        // from the coins (refused when short) and marks the order paid; order/successPay then
        // moves it on.
        ROUTES.put("pay/zbPay", q -> {
            Order o = ownOrder(q);
            User u = users.get(o.userId);
            if (o.status != 0 || o.paid) throw new Fail("订单已支付");
            double total = round(o.newPrice * o.acount + o.postPrice);
            if (u.coins < total) throw new Fail("当前赚币不足!");
            u.coins = round(u.coins - total);
            log(u, -total, "购物消费");
            o.paid = true;
            o.comment = q.s("comment");
            return ok("支付成功", null);
        });
        // pay/wxPay: token, orderId, [price, goodName] -> record {appid, partnerid, prepayid,
        // noncestr, timestamp, package, sign} for an unpaid order of the user's.
        ROUTES.put("pay/wxPay", q -> {
            Order o = ownOrder(q);
            if (o.status != 0 || o.paid) throw new Fail("订单已支付");
            return ok("下单成功", wxPrepay());
        });
        // pay/wxPayVip: token -> the same record (the VIP order); refused for a VIP already.
        ROUTES.put("pay/wxPayVip", q -> {
            User u = q.user();
            if (u.status == 2) throw new Fail("您已经是赚客");
            return ok("下单成功", wxPrepay());
        });
        // pay/ali/getRSA: orderId (+ token when sent), [subject/goodName/name, body, price] ->
        // record.orderInfo: the signed order string handed to Alipay.
        ROUTES.put("pay/ali/getRSA", q -> {
            Order o = orders.get(q.i("orderId", -1));
            if (o == null) throw new Fail("订单不存在");
            if (q.has("token") && o.userId != q.user().id) throw new Fail("订单不存在");
            if (o.status != 0 || o.paid) throw new Fail("订单已支付");
            Good g = goods.get(o.goodId);
            String subject = q.s("subject", "goodName", "name", "title");
            if (subject == null || subject.isEmpty()) subject = g == null ? "商品" : g.name;
            String body = q.s("body");
            if (body == null || body.isEmpty()) body = subject;
            return ok("查询成功", obj("orderInfo", aliOrder(o, subject, body)));
        });

        // ---- misc ----
        // strategy/getStrategy: type (1 公告, 2 赚钱攻略, 3 邀请规则) -> record.data[] {title, dateStr,
        // content}.
        ROUTES.put("strategy/getStrategy", q -> {
            JSONArray a = new JSONArray();
            List<String[]> l = notices.get(q.i("type", 1));
            if (l != null) for (String[] n : l) a.put(obj("title", n[0], "dateStr", n[1], "content", n[2]));
            return ok("查询成功", obj("data", a));
        });
        // parameter/getKhPhone: -> record is the help phone as a String (HelpActivity reads it so).
        ROUTES.put("parameter/getKhPhone", q -> reply(true, "查询成功", settings.get("helpPhone")));
    }

    // =====================================================================================
    // helpers over the state
    // =====================================================================================

    static User byPhone(String phone) {
        if (phone == null) return null;
        for (User u : users.values()) if (u.phone.equals(phone.trim())) return u;
        return null;
    }

    static String newCode(String phone) {
        String c = String.format(Locale.ROOT, "%06d", RND.nextInt(1000000));
        codes.put(phone, c);
        return c;
    }

    static String newToken() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x));
        return sb.toString();
    }

    static Order ownOrder(Req q) throws Fail {
        User u = q.user();
        Order o = orders.get(q.i("orderId", -1));
        if (o == null || o.userId != u.id) throw new Fail("订单不存在");
        return o;
    }

    static void log(User u, double amount, String type) {
        CoinLog l = new CoinLog();
        l.userId = u.id;
        l.amount = round(amount);
        l.type = type;
        l.time = now();
        coinLogs.add(l);
    }

    static void addCoins(User u, double amount, String type) {
        if (amount <= 0) return;
        u.coins = round(u.coins + amount);
        log(u, amount, type);
    }

    /** Invited users: {first level, second, third}, by the tjPhone chain. */
    static int[] friendCounts(User u) {
        int[] n = new int[3];
        Set<String> level = new LinkedHashSet<>();
        level.add(u.phone);
        for (int k = 0; k < 3; k++) {
            Set<String> next = new LinkedHashSet<>();
            for (User f : users.values()) if (f.tjPhone != null && level.contains(f.tjPhone)) next.add(f.phone);
            n[k] = next.size();
            level = next;
        }
        return n;
    }

    static List<Good> kindGoods(int typeId, String name, String area) {
        List<Good> l = new ArrayList<>();
        String n = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        for (Good g : goods.values()) {
            Integer parent = kind2Parent.get(g.kind2);
            if (g.kind2 != typeId && (parent == null || parent != typeId)) continue;
            if (!g.name.toLowerCase(Locale.ROOT).contains(n)) continue;
            if (area != null && (area.isEmpty() || g.area.isEmpty() || !(area.contains(g.area) || g.area.contains(area))))
                continue;
            l.add(g);
        }
        return l;
    }

    static <T> List<T> page(List<T> l, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE;
        return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    static double fare(Good g) {
        return "无邮费".equals(g.fare) ? 0 : num(g.fare);
    }

    static String thumb(Good g) {
        for (String[] i : g.images) if (i[0].contains("缩略图")) return i[1];
        return g.images.isEmpty() ? "g" + g.id : g.images.get(0)[1];
    }

    // ---- JSON shapes ----

    /** A goods list row: {id, name, price (String), url, fare}. */
    static JSONObject row(Good g) throws Exception {
        return obj("id", g.id, "name", g.name, "price", money(g.newPrice), "url", img(thumb(g)), "fare", g.fare);
    }

    static JSONArray rows(List<Good> l) throws Exception {
        JSONArray a = new JSONArray();
        for (Good g : l) a.put(row(g));
        return a;
    }

    static JSONObject goodInfo(Good g) throws Exception {
        JSONArray imgs = new JSONArray();
        for (String[] i : g.images) imgs.put(obj("description", i[0], "path", img(i[1])));
        Store s = stores.get(g.storeId);
        return obj("id", g.id, "name", g.name, "newPrice", g.newPrice, "oldPrice", g.oldPrice,
                "lastAccount", g.stock, "sallAccount", g.sold, "storeStr", s == null ? "" : s.name,
                "storeId", g.storeId, "fare", g.fare, "goldCoin", g.goldCoin, "listImages", imgs);
    }

    static JSONObject userJson(User u, String token) throws Exception {
        return obj("id", u.id, "phone", u.phone, "nickName", u.nickName, "headImg", img(u.headImg),
                "status", u.status, "token", token, "weixinCard", u.weixinCard,
                "zifubaoCard", u.zifubaoCard, "zfPassWord", u.zfPassWord);
    }

    /** An order row; the receiver keys are absent while no address is set. */
    static JSONObject orderRow(Order o) throws Exception {
        Good g = goods.get(o.goodId);
        Store s = g == null ? null : stores.get(g.storeId);
        String t = g == null ? "" : thumb(g);
        return obj("id", o.id, "orderId", o.id, "goodId", o.goodId, "storeId", g == null ? -1 : g.storeId,
                "goodName", g == null ? "" : g.name, "storeName", s == null ? "" : s.name,
                "newPrice", o.newPrice, "goodPrice", round(o.newPrice * o.acount), "acount", o.acount,
                "color", o.color, "size", o.size, "postPrice", o.postPrice, "imageUrl", img(t),
                "imgName", t + ".png", "goodContent", g == null ? "" : g.intro,
                "receiverMan", o.man, "receiverPhone", o.phone, "receiverAdress", o.adr,
                "receiverPost", o.post, "status", o.status);
    }



    static JSONObject wxPrepay() throws Exception {
        TreeMap<String, String> m = new TreeMap<>();
        m.put("appid", settings.get("wxAppId"));
        m.put("partnerid", settings.get("wxPartnerId"));
        m.put("prepayid", "wx" + System.currentTimeMillis() + newToken().substring(0, 8));
        m.put("noncestr", newToken());
        m.put("timestamp", "" + System.currentTimeMillis() / 1000);
        m.put("package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=").append(settings.get("wxKey"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) sign.append(String.format(Locale.ROOT, "%02X", b));
        JSONObject r = new JSONObject();
        for (Map.Entry<String, String> e : m.entrySet()) r.put(e.getKey(), e.getValue());
        r.put("sign", sign.toString());
        return r;
    }

    static String aliOrder(Order o, String subject, String body) throws Exception {
        if (aliKey == null) {
            KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA");
            kg.initialize(1024);
            aliKey = kg.generateKeyPair();
        }
        JSONObject biz = obj("out_trade_no", "" + o.id, "total_amount", money(o.newPrice * o.acount + o.postPrice),
                "subject", subject, "body", body, "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m");
        TreeMap<String, String> m = new TreeMap<>();
        m.put("app_id", settings.get("aliAppId"));
        m.put("biz_content", biz.toString());
        m.put("charset", "utf-8");
        m.put("method", "alipay.trade.app.pay");
        m.put("sign_type", "RSA2");
        m.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        m.put("version", "1.0");
        StringBuilder plain = new StringBuilder(), enc = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                enc.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            enc.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(aliKey.getPrivate());
        sig.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(sig.sign());
        return enc + "&sign=" + URLEncoder.encode(sign, "UTF-8");
    }

}
