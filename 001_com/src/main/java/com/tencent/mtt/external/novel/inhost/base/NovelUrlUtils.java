/*
 * Builds and inspects the browser's internal novel URLs. It makes the store link that opens a
 * book's catalog, converts query strings to and from Bundles, reads and inserts the "ch" channel
 * parameter, tells shelf and reading pages apart, and reports which shelf state the open
 * activities are in. The static helpers share getParamType, which decides which parameters are
 * ints, and getChannelFromUrl, which reads the channel. An instance holds one channel that
 * parseChannel sets and that appendChannel and reportPv use. parseChannel also writes the static
 * defaultChannel, so later addDefaultChannel calls pick up the last parsed channel.
 */
package com.tencent.mtt.external.novel.inhost.base;

import MTT.CommContentPV;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.page.ContainerPage;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovelUrlUtils {
   /**
    * Return codes of getShelfState.
    */
   public static int resultSameType = 0;  //页面存在，类型相同
   public static int resultDiffType = 1;  //页面存在，类型不同
   public static int resultNotShown = 2;  //页面未显示
   public static int resultNotShelf = 3;  //非阅读器书架页面

   /**
    * type picks both the store entry and the catalog page; it must be 0 or 1 because it indexes
    * openurls, and any other value throws ArrayIndexOutOfBoundsException. The catalog address
    * carries the book's source cp id, and a fixed channel when chId is empty, and ends with a
    * fragment naming bookId. The whole address is URL-encoded as the url parameter, so its own ?,
    * & and # survive inside the outer link.
    */
   public static String buildStoreUrl(int type, NovelBookInfo info, String chId) {
      if(info == null) return "";
      //先打开书城首页，再由其打开目录地址
      String[] openurls  = {"qb://ext/novel/store", "qb://ext/cbnovel/store"};
      //拼接目录短地址
      String direct = "http://reader-home.example";
      direct += type == 0 ? "/" : "/epub.html";
      direct += "?t=native";
      direct += "&book_import_src_cp_id=";
      direct += info.srcCpId;
      direct += "&book_use_words=";
      direct += "1";
      direct += "&ch=";
      if (!TextUtils.isEmpty(chId))
         direct += chId;
      else direct += "001203";
      direct += "#!/catalog/" + info.bookId;
      
      return openurls[type] + "/?recent=true&url=" +  URLEncoder.encode(direct);
   }
   
   /**
    * Writes every key as key=value followed by '&', so a non-empty result always ends with '&' and
    * an empty bundle gives "". Keys marked as ints are read with getInt, which yields 0 if a
    * string is stored under that key. Order follows the key set: a -> "x" and book_pay_type -> 2
    * give "a=x&book_pay_type=2&" or the reverse.
    */
   public static String bundleToQuery(Bundle pars) {
      if(pars == null) return "";
      String s = "";
      Set<String> keys = pars.keySet();
      
      byte type = 0;
      for(String key : keys ) {
         type = getParamType(key);
         
         String value = "";
         switch(type) {
         case 0: //String
            value = key + "=" + pars.getString(key);
            break;
         case 1:  //Int
            value = key + "=" + pars.getInt(key);
            break;
         }
         s += value;
         s += "&";
      }
      
      return s;
   }
   
   /** The channel of the page's restore url. */
   public static String getChannelFromRestore(com.tencent.mtt.base.page.NativePage page) {
      return page == null ? null : getChannelFromUrl(page.getRestoreUrl());
   }

   /**
    * Same as the NativePage overload but uses the container's current page; a missing container or
    * current page gives null.
    */
   public static String getChannelFromRestore(ContainerPage titlebar) {
      if(titlebar == null) return null;
      com.tencent.mtt.base.page.NativePage item = titlebar.getCurrentPage();
      if(item != null) {
         return getChannelFromUrl(item.getRestoreUrl());
      }
      return null;
   }
   
   /**
    * Uses a throwaway instance whose channel is the static defaultChannel, so the result depends
    * on the last successful parseChannel on any instance; an existing non-empty ch value is kept.
    */
   public static String addDefaultChannel(String url) {
      NovelUrlUtils utils = new NovelUrlUtils();
      utils.channel = defaultChannel;
      return utils.appendChannel(url, null);
   }
   
   /**
    * Reverse of bundleToQuery: each parameter becomes a string entry, or an int entry for keys
    * getParamType marks. An int value that fails to parse is dropped silently. Example:
    * ?book_pay_type=2&name=a gives putInt(book_pay_type, 2) and putString(name, a), while
    * book_pay_type=x adds nothing.
    */
   public static Bundle urlToBundle(String url) {
      Bundle pars = new Bundle();
      if(TextUtils.isEmpty(url)) return pars;
      HashMap<String, String> map =  UrlUtils.getUrlParam(url);
      if(map == null) return pars;
      
      byte type = 0;
      for(Map.Entry<String, String> e : map.entrySet()) {
         type = getParamType(e.getKey());
         switch(type) {
         case 0:  //string
            pars.putString(e.getKey(), e.getValue());
            break;
         case 1:  //Int
            try {
               int value = Integer.parseInt(e.getValue());
               pars.putInt(e.getKey(), value);
            } catch(Exception e1) {
               
            }
            
            break;
         default:
            
            break;
         }
      }
      return pars;
   }

   //cbnovel地址返回1，其余返回0
   public static int getAppType(String url) {
      // A null url throws NullPointerException.
      return url.startsWith("qb://ext/cbnovel") ? 1 : 0;
   }

   public static int getShelfState(String url)
   {
      // This check runs first so that isCbNovelShelfUrl, which is not null-safe, only ever sees
      // non-empty input.
      if(TextUtils.isEmpty(url) || !(isNovelShelfUrl(url) || isCbNovelShelfUrl(url)))
         {  //1非阅读器书架页地址
            return resultNotShelf;
         }

      Activity restoreActiviy = FunctionWindowManager.getInstance().findActivity(125);
      Activity topActivity = FunctionWindowManager.getInstance().findActivity(129);

      // The shelf counts as shown only when activity 125 is alive and activity 129 is absent.
      if(restoreActiviy != null && !restoreActiviy.isFinishing() && topActivity == null)
         {  //2 id为125的Activity存在且未在finish，且id为129的Activity不存在
            if(restoreActiviy instanceof NovelProxyActivity)
               {
                  NovelProxyActivity proxyActivity = (NovelProxyActivity) restoreActiviy;
                  // Same or different is decided by comparing the proxy's appType with getAppType
                  // of the requested url (1 for cbnovel, 0 otherwise).
                  int appType = proxyActivity.getNovelInterface().appType();
                  return appType == NovelUrlUtils.getAppType(url) ?
                          NovelUrlUtils.resultSameType : NovelUrlUtils.resultDiffType;
               }
            // A live activity that is not a NovelProxyActivity is treated as the same type.
            return NovelUrlUtils.resultSameType;
         }
      return NovelUrlUtils.resultNotShown;
   }

   public static boolean isNovelShelfUrl(String url) {
        return url.equals("qb://ext/novel/shelf?ch=000500")
                || url.equals("qb://ext/novel/shelf?ch=000500")
                || url.equals("qb://ext/novel/shelf?ch=001203")
                || url.equals("qb://ext/novel/shelf?ch=001349");
    }

   /** A reading page of the novel module: qb://ext/novel/content... */
   public static boolean isNovelContentUrl(String url) {
        return url != null && url.startsWith("qb://ext/novel/content");
    }

   /** A reading page of the zone module: qb://ext/cbnovel/content... */
   public static boolean isCbNovelContentUrl(String url) {
        return url != null && url.startsWith("qb://ext/cbnovel/content");
    }

   public static boolean isCbNovelShelfUrl(String url){
        // Unlike isNovelShelfUrl, any value after ch= matches; a null url throws.
        return url.startsWith("qb://ext/cbnovel/shelf?ch=");
    }

   /**
    * Reads the ch query value and cuts it at '#', so a fragment stuck to the last parameter is
    * dropped: ch=42#!/catalog/7 gives "42". A missing or empty ch gives null.
    */
   public static String getChannelFromUrl(String url) {
      if(TextUtils.isEmpty(url)) return null;
      HashMap<String, String> map = UrlUtils.getUrlParam(url);
      if(map == null) return null;
      if(map.containsKey("ch")) {
         String value = map.get("ch");
         if(TextUtils.isEmpty(value)) return null;
         int index = value.indexOf('#');
         if(index > 0 && index < value.length()) {
            if(index > 0)
               return value.substring(0, index);
            return null;
         }
         return value;
      }
      
      return null;
   }
   
   private static byte getParamType(String key) {
      // Matching is by suffix, so any longer key ending in one of these names is also treated as
      // an int.
      if(key.endsWith("book_serial_num")
              || key.endsWith("book_pay_type")
              || key.endsWith("book_serial_id")
              || key.endsWith("book_is_finish")
              || key.endsWith("book_chapter_id")
              || key.endsWith("book_serial_num")
              || key.endsWith("book_serial_words_num")
              || key.endsWith("book_bg_color")
              || key.endsWith("book_cur_skin")
              || key.endsWith("shelf_cp_id")
              || key.endsWith("book_import_src_cp_id")
              || key.endsWith("book_copyright_cp_id")
              || key.endsWith("book_user_cp_id")
              || key.endsWith("book_use_words")
              || key.endsWith("page_from_key")
              ) {
         
         return 1; //当前只有Int型数据
      }
      return 0;  //默认string型参数
   }
   
   /**
    * Shared by all instances: parseChannel overwrites it and addDefaultChannel reads it.
    */
   static String defaultChannel = "001203";
   public String channel = "001203";
   
   /**
    * Takes the digits after the first "ch=" anywhere in the url, even inside a longer name such as
    * xch=. On success it updates both this instance's channel and the static default: ?a=1&ch=42
    * sets "42" and returns true. A url without digits after ch= returns false and changes nothing.
    */
   public boolean parseChannel(String url) {
      boolean ret = false;
      if(TextUtils.isEmpty(url)) return ret;
      String regex = "ch=(\\d+)";
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(url);
      String key = null;
      if(matcher == null) return ret;
      try {
         boolean found = matcher.find();
         if(!found) {
            return ret;
         }
         if(matcher.groupCount() > 0) {
            key = matcher.group(1);
            if(!TextUtils.isEmpty(key)) {
               ret = true;
               channel = key;
               defaultChannel = channel;
            }
         }
      } catch (Exception e) {
         
      }

      return ret;
   }
   
   public String appendChannel(String url, String ch_id) {

      boolean need_append = false;
      // A breakable block of checks: need_append becomes true when the url lacks "ch", has no
      // parsed parameters or has an empty ch. An empty url is returned unchanged.
      do {
         if(TextUtils.isEmpty(url))
            break;
         if(!url.contains("ch")) {
            need_append = true;
            break;
         }
         
         HashMap<String, String> map = UrlUtils.getUrlParam(url);
         if(map == null || map.size() <= 0) {
            need_append = true;
            break;
         }
         String k = map.get("ch");
         if(TextUtils.isEmpty(k)) { //ch字段的值为空
            need_append = true;
            break;
         }

         // Only reached when ch already has a value. A given ch_id replaces every ch=digits token,
         // while an empty ch_id leaves the url untouched because need_append stays false.
         if(!TextUtils.isEmpty(ch_id)) {
            // 显式设置渠道，将原url中的ch参数值替换
            String channel_regex = "\\bch=\\d+";
            String ch_param = "ch=" + ch_id;
            url = url.replaceAll(channel_regex, ch_param);
            return url;
         }

      } while(false);
      
      if(need_append && !TextUtils.isEmpty(channel)) {
         StringBuilder sb = new StringBuilder(url);
         String append = "";
         int index = url.indexOf("?");
         // With a query, the channel goes right after '?', followed by '&' when the url has any
         // '=', so the first existing parameter stays separate: shelf?a=1 becomes shelf?ch=42&a=1.
         if(index > 1) {
            boolean equal = url.contains("=");
            if(equal)
               append = "ch=" + channel + "&";
            else 
               append = "ch=" + channel;
            sb.insert(index + 1, append);
         } else {
            // Without a query, ?ch= goes before a "#!" fragment so it stays in the query part:
            // page#!/x becomes page?ch=42#!/x. Otherwise it is appended at the end.
            index = url.indexOf("#!");
            append = "?ch=" + channel;
            if(index > 1) {
               sb.insert(index, append);
            } else {
               sb.append(append);
            }
         }
         url = sb.toString();
      }
      return url;
   }
   
   /**
    * Sends one page-view record for the novel business tagged with this instance's current
    * channel, so the channel must be set before this call if the record is to carry the page's
    * channel.
    */
   public void reportPv(String productId
           , String product_status
           , String product_pos
           , String product_action) {
      CommContentPV pv = new CommContentPV();
      pv.business = "novel";
      pv.channel = channel;
      pv.productId = productId;
      pv.productStatus = product_status;
      pv.productPos = product_pos;
      pv.productAction = product_action;
      
      StatManager.getInstance().statContentPV(pv);
   }
}
