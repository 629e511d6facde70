/*
 * Shows a ten-entry music chart read from an RSS feed, caching the feed file, ten cover images and
 * a time.txt stamp either in app-private storage or in a Top10 folder on external storage.
 * onCreate measures free space and uses updateEstimate to decide whether a complete cache younger
 * than a day exists. It then either calls updateLocal to parse and show the cached files, or calls
 * updateNet to clear the cache, download the feed and images on worker threads, and report back
 * through the static handler. Both paths fill the shared static arrays from the parsed feed and
 * end in showTop10, which binds them to the list. Tapping a row opens that entry's link in another
 * activity.
 */
package cn.talletia.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.talletia.topten.ImageAndText;
import cn.talletia.topten.ImageAndTextListAdapter;
import cn.talletia.topten.parse.MyContentHandler;
import cn.talletia.topten.parse.RssxmlParse;
import cn.talletia.topten.utils.FileUtils;
import cn.talletia.topten.utils.HttpDownloader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Much state lives in static fields, such as the chart arrays, the update flags and the handler,
 * so worker threads can see it; updateEstimate, CheckNetwork and CheckSdcard report their results
 * by setting static flags instead of returning them.
 */
public class topten extends Activity{

  private static final String TAG = "topten";
  private ListView list;
  private ServiceObject serviceObject = null;
  public static Handler handler;
  /**
   * The feed address can be overridden through the topten.feed system property; downRss requests
   * it.
   */
  private String baseUrl = System.getProperty("topten.feed", "https://feeds.rss.bigpond.com/xmlfeed?aid=21&feedId=327680&useragent");
  private File path = Environment.getExternalStorageDirectory();
  /**
   * Cache folder name below the external storage root; updateNet passes it to HttpDownloader
   * without its leading slash.
   */
  private String dirs = "/Top10";
  /**
   * Set to 1 by CheckSdcard when external storage is mounted.
   */
  private static int sdMounted = 0;
  /**
   * Set by CheckNetwork; 0 when there is no usable active network.
   */
  private static int netAvailable = 1;
  /**
   * Result of the last updateEstimate call: 0 means the checked cache is complete and younger than
   * a day, 1 means it must be refreshed.
   */
  private static int needUpdate = 1;
  /**
   * Last image index claimed by a phone-storage download thread; reset to -1 in onCreate so the
   * first thread takes 0.
   */
  private static int updateSucPh = -1;
  /**
   * Count of finished phone-storage image downloads, successes and failures alike; reaching 10
   * triggers the PHONE message, and the handler sets it back to 0.
   */
  private static int gengxincg = 0;
  /**
   * Cleared in onDestroy so dialog() shows nothing once the activity is gone; the PHONE message
   * also skips dismissing the progress dialog then.
   */
  private boolean showDialogs = true;
  /**
   * Last image index claimed by an external-storage download thread, starting at -1.
   */
  public int pos = -1;
  public int filesComplete = 1;
  public int[] musicImage = new int[10];
  public int numUrlImg = 0;
  public long availSizeSd = 0;
  public long availSizePh = 0;
  /**
   * SD and PHONE select the cache location in every helper and double as the message codes the
   * handler receives when the images are ready; RSSDF is the message code for a failed feed
   * download.
   */
  public int SD = 1;
  public int PHONE = 0;
  public int RSSDF = 2;
  /**
   * Set to false by downRss on any failure; the feed thread checks it before parsing.
   */
  boolean rssDownloaded = true;
  /**
   * The ten chart entries, index 0 being rank 1; filled by updateLocal or the feed thread and read
   * by the click listener and showTop10.
   */
  public static String[] musicName = new String[10];
  public static String[] url_musicLink = new String[10];
  public static String[] url_musicImage = new String[10];
  public static String[] musicNumber = new String[10];
  public static String[] songName = new String[10];
  public static String[] singerName = new String[10];
  /**
   * Position of the first '-' in each musicName, used to split it into singer and song.
   */
  public static int[] sign = new int[10];
  public Drawable[] musicImg = new Drawable[10];

  /**
   * Holder that MyContentHandler fills during parseXml; getItemArray(i) then yields entry i.
   */
  final RssxmlParse rssxmlParse = new RssxmlParse();
  public FileUtils fileU = new FileUtils();
  /**
   * Shown during a network update and dismissed by the handler or by the feed thread.
   */
  public static ProgressDialog progDialog;
  FileInputStream fileInput;
  FileOutputStream fileOutput;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    Theme.setActivityMode(this);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    MusicUtils.setupActionBar(this);
    setContentView(R.layout.topten);
    list = (ListView)findViewById(R.id.listview);
    updateSucPh = -1;
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    serviceObject = new ServiceObject(this);
    serviceObject.bindService();

    showDialogs = true;

    // Free space is available blocks times block size, e.g. 2000 blocks of 4096 bytes give
    // 8,192,000 bytes; the phone figure is for the data partition, the SD figure for the external
    // storage root.
    File pathPh = Environment.getDataDirectory();
    StatFs statPh = new StatFs(pathPh.getPath());
    long blockPhSize = statPh.getBlockSize();
    long avilableBlocksPh = statPh.getAvailableBlocks();
    availSizePh = avilableBlocksPh * blockPhSize;
    Log.i("", "" + availSizePh);
    StatFs statSd = new StatFs(path.toString());
    long avilableBlocksSd = statSd.getAvailableBlocks();
    long blockSdSize = statSd.getBlockSize();
    availSizeSd = avilableBlocksSd * blockSdSize;
    Log.i("", "" + availSizeSd);
    // With storage mounted, the order is: a fresh phone cache wins, then a fresh SD cache,
    // otherwise a download to the phone if it has room, else to the SD card.
    CheckSdcard();
    if (sdMounted == 1) {
      Log.i("", "");
      // needUpdate is overwritten by each call, so its value is copied right after each one; the
      // SD check also creates the Top10 folder if needed.
      updateEstimate(SD);
      int updateSd = needUpdate;
      updateEstimate(PHONE);
      int updatePh = needUpdate;
      Log.i("", "updateSd      :  " + updateSd);
      Log.i("", "updatePh      :  " + updatePh);
      if (updatePh==0) {// 不更新，读本地文件
        Log.i("", "");
        updateLocal(PHONE);
      } else if (updatePh==1 && updateSd==0) {
        Log.i("", "");
        updateLocal(SD);
      } else {// 更新
        // The existing cache files are added to the free space because updateNet deletes them
        // before downloading; with 900,000 bytes free and 200,000 cached, the sum 1,100,000
        // exceeds the 1,048,576-byte (1 MiB) limit, so the phone is used.
        if (availSizePh + calculationFile(PHONE) > 1048576) {// 空间足够
          CheckNetwork(this);
          if (netAvailable == 1) {// 网络正常
            Log.i("", "");
            updateNet(PHONE);
          } else {
            Log.i("", "");
            dialog("netFaild");
            // Returning here leaves the list without data and without a click listener.
            return;
          }
        } else {
          if ((availSizeSd + calculationFile(SD)) > 1048576) {
            Log.i("", String.valueOf(availSizeSd + calculationFile(SD)));
            CheckNetwork(this);
            if (netAvailable == 1) {
              Log.i("", "");
              updateNet(SD);
            } else {
              Log.i("", "");
              dialog("netFaild");
              return;
            }
          } else {
            Log.i("", "");
            dialog("sizenotenough");
            return;
          }
        }
      }

    } else {// 没有sd卡
      // Without external storage only the phone cache is considered.
      Log.i("", "");
      updateEstimate(PHONE);
      if (needUpdate==1) {// 更新

        if (availSizePh + calculationFile(PHONE) > 1048576) {// 空间足够
          Log.i("", "");
          CheckNetwork(this);
          if (netAvailable == 1) {// 网络正常
            Log.i("", "");
            updateNet(PHONE);
          } else {
            Log.i("", "");
            dialog("netFaild");
            return;
          }
        } else {
          Log.i("", "");
          dialog("sizenotenough");
          return;
        }
      } else {
        // 读取本地文件
        Log.i("", "");
        updateLocal(PHONE);
      }
    }
    // Installed once the data path is chosen; it reads url_musicLink, which the network path fills
    // later on a worker thread.
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          System.out.println(":" + url_musicLink[position] + ":");

          // An empty link for the tapped row shows the rssLoadFaild message; otherwise the link is
          // opened through an ACTION_VIEW intent.
          if (url_musicLink[position].equals("")) {
            System.out.println(":::::::::::::");
            dialog("rssLoadFaild");
          } else {
            Uri uri = Uri.parse(url_musicLink[position]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
          }
        }
      });
  }

  /**
   * Sums the sizes in bytes of whichever of image0.jpg to image9.jpg and RSSlink.xml exist in the
   * chosen cache folder; missing files add nothing, so an empty cache gives 0, and time.txt is not
   * counted.
   */
  private long calculationFile(int sdOrPh) {
    long fileSize = 0;
    String pathPh = this.getFilesDir().toString();
    String pathSd = Environment.getExternalStorageDirectory().toString() + dirs;
    if (sdOrPh==SD) {// Sd卡内文件大小
      for (int i = 0;i < 10;i++) {
        File img = new File(pathSd + "/image" + i + ".jpg");
        if (img.exists()) {
          Log.i("", "" + i + "" + img.exists());
          fileSize = fileSize + img.length();
        }
      }
      File img = new File(pathSd + "/RSSlink.xml");
      Log.i("", "" + img.exists());
      if (img.exists()) {
        fileSize = fileSize + img.length();
      }
      Log.i("", "" + pathSd);
      Log.i("", "SD\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u0421  \ufffd\ufffd  " + fileSize);
    } else {// 手机文件大小
      for (int i = 0;i < 10;i++) {
        File img = new File(pathPh + "/image" + i + ".jpg");
        Log.i("", "" + i + "" + img.exists());
        if (img.exists()) {
          fileSize = fileSize + img.length();
        }
      }
      File img = new File(pathPh + "/RSSlink.xml");
      Log.i("", "\ufffd\u05bb\ufffd\ufffd\u013c\ufffdXML\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd   \ufffd\ufffd  " + img.exists());
      if (img.exists()) {
        fileSize = fileSize + img.length();
      }
      Log.i("", "\ufffd\u05bb\ufffd\ufffd\u013c\ufffd\u00b7\ufffd\ufffd    \ufffd\ufffd  " + pathPh);
      Log.i("", "" + fileSize);
    }
    return fileSize;
  }

  //判断是否更新RSS
  private void updateEstimate(int sdOrPh) {
    // Both flags start at 1, so a missing time.txt or any missing cache file leaves needUpdate at
    // 1.
    needUpdate = 1;
    filesComplete = 1;
    File timeFile;
    if (sdOrPh==SD) {
      // Creating the folder here lets later writes into it succeed; mkdir makes only the last
      // level.
      File dir = new File(path.toString() + dirs);
      if (!(dir.exists() && dir.isDirectory())) {
        dir.mkdir();
      }
      timeFile = new File(path.toString() + dirs + "/time.txt");
    } else {
      timeFile = new File(this.getFilesDir().toString() + "/time.txt");
    }
    if (!timeFile.exists()) {
      Log.e("", "time.txt NOT EXCIT");
    } else {
      // RSSlink.xml is checked on every pass as well, giving the same answer each time.
      for (int i = 0;i < 10;i++) { // 有一个文件缺失就不读本地文件
        if (sdOrPh == SD) {
          File img = new File(path.toString() + dirs + "/image"
                              + String.valueOf(i) + ".jpg");

          Log.i("", "image" + i + "   :  " + img.exists());
          if (!img.exists()) {
            Log.i("", i + "" + img.exists());
            filesComplete = 0;
          }
          File rsslink = new File(path.toString() + dirs + "/RSSlink.xml");
          Log.i("", "RSSlink.xml" + i + "   :  " + rsslink.exists());
          if (!rsslink.exists()) {
            Log.i("", i + "" + img.exists());
            filesComplete = 0;
          }
        } else {
          File img = new File(this.getFilesDir().toString()
                              + "/image" + String.valueOf(i) + ".jpg");
          Log.i("", "image" + i + "   :  " + img.exists());
          if (!img.exists()) {
            Log.i("", i + "" + img.exists());
            filesComplete = 0;
          }
          File rsslink = new File(this.getFilesDir().toString() + "/RSSlink.xml");

          if (!rsslink.exists()) {
            Log.i("", i + "" + img.exists());
            filesComplete = 0;
          }
          Log.i("", "RSSlink.xml" + i + "   :  " + rsslink.exists());

        }

      }
      // The age is checked only when all eleven cache files are present.
      if (filesComplete == 0) {
        Log.e("", "");
      } else {
        FileReader fr = null;
        BufferedReader br = null;
        try {
          try {
            fr = new FileReader(timeFile);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          br = new BufferedReader(fr);
          String line = br.readLine();
          // A missing or short first line is replaced with a filler of ones so that the
          // 13-character substring below cannot go out of range.
          if (line == null || line.length() < 13) {
            line = "1111111111111111";
          }
          Log.i("", "Line : " + line);
          // The last 13 characters are taken as the millisecond stamp that updateNet writes.
          String localTimeStr = line.substring(line.length() - 13, line.length());
          Log.i("", "localTimeStr  : " + localTimeStr);
          long localTime = System.currentTimeMillis();
          Log.i("", "localTime  : " + localTime);
          long lastTime = Long.valueOf(localTimeStr);
          // The cache counts as fresh only when the stamp lies strictly between now and 86,400,000
          // ms (24 hours) ago; a stamp one hour old gives 3,600,000 and sets needUpdate to 0,
          // while a stamp in the future gives a negative difference and keeps the update.
          if (0 < localTime - lastTime && localTime - lastTime < 24 * 60 * 60 * 1000) {
            needUpdate = 0;
            Log.i("", "localTime - lastTime^^^^^" + String.valueOf((localTime - lastTime) / 1000 / 60 / 60));
            Log.i("", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
          }

        } catch (IOException | NumberFormatException e) {
          // Reached when the stamp cannot be read or parsed; needUpdate then stays 1.
          e.printStackTrace();
        } finally {
          try {
            if (br != null)
              br.close();
            if (fr != null)
              fr.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  // 下载RSSxml文件

  private void downRss(int sdOrPh) {
    // Streams the feed body into RSSlink.xml in the chosen location; any exception clears
    // rssDownloaded and posts RSSDF, so the handler can show the failure dialog.
    InputStream is = null;
    FileOutputStream fos = null;
    String filePath = null;
    if (sdOrPh == SD) {
      filePath = path.toString() + dirs + "/" + "RSSlink.xml";
    } else {
      filePath = this.getFilesDir().toString() + "/" + "RSSlink.xml";
    }
    HttpClient httpClient = new DefaultHttpClient();
    HttpGet httpGet = new HttpGet(baseUrl);
    try {
      fos = new FileOutputStream(filePath);
      HttpParams httpParameters = new BasicHttpParams();
      HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
      HttpProtocolParams.setUseExpectContinue(httpParameters, true);
      HttpProtocolParams.setUserAgent(httpParameters,
                                      "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83)  AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

      // Timeouts in milliseconds: 1000 to obtain a pooled connection, 2000 to connect, 4000
      // between reads.
      ConnManagerParams.setTimeout(httpParameters, 1000);
      HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
      HttpConnectionParams.setSoTimeout(httpParameters, 4000);
      SchemeRegistry schReg = new SchemeRegistry();
      schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      ((DefaultHttpClient) httpClient).setParams(httpParameters);
      HttpResponse httpResp = httpClient.execute(httpGet);
      int responseCode = httpResp.getStatusLine().getStatusCode();
      Log.d("", "responseCode = " + responseCode);
      // Any status other than 200 is turned into an exception, so it takes the same failure path
      // as a network error.
      if (responseCode != HttpStatus.SC_OK) {
        throw new IOException("feed answered " + responseCode);
      }
      HttpEntity entity = httpResp.getEntity();
      if (entity != null) {
        Log.d("", "entity is not null");
        is = entity.getContent();
        int len = 0;
        byte[] temp = new byte[512];
        // Copies in 512-byte chunks until read reports end of stream; a response without an entity
        // leaves the file empty.
        while ((len = is.read(temp)) > 0) {
          fos.write(temp,0,len);
        }
      }
    } catch (Exception e) {
      rssDownloaded = false;
      e.printStackTrace();
      sendMessage(RSSDF);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (fos != null)
          fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  // 判断网络是否连接正常
  private void CheckNetwork(Context context) {

    // Starts as available and drops to 0 when there is no active network or it is not available.
    netAvailable = 1;
    ConnectivityManager cm = (ConnectivityManager)
                             context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if ((info == null) || !info.isAvailable()) {
      netAvailable = 0;
    }

  }

  // 判断Sd卡是否存在
  private void CheckSdcard() {
    // Reset first so that any state other than MEDIA_MOUNTED, read-only included, reads as 0.
    sdMounted = 0;
    if (Environment.getExternalStorageState().equals(
          Environment.MEDIA_MOUNTED)) {
      sdMounted = 1;
      Log.i("", "" + String.valueOf(sdMounted));
    }
  }

  private void updateLocal(int sdOrPh) {

    // Runs synchronously on the calling thread: parses the cached feed, fills the ten static
    // arrays from entries 0 to 9, then shows them.
    parseXml(sdOrPh);
    for (int i = 0; i < 10; i++) {
      musicName[i] = rssxmlParse.getItemArray(i).getMusicName();
      url_musicLink[i] = rssxmlParse.getItemArray(i).getLink();
      url_musicImage[i] = rssxmlParse.getItemArray(i).getUrl_musicImage();

      // Rank label; index 0 gives "1.".
      musicNumber[i] = String.valueOf(i + 1)+".";

      // Names are split around " - ": for "Adele - Hello" the dash is at 6, so the singer is
      // characters 0 to 4, "Adele", and the song starts at 8, "Hello"; without a dash the index
      // becomes 1, giving an empty singer and a song starting at position 3.
      sign[i] = musicName[i].indexOf('-');
      if (sign[i]==-1) {
        sign[i] = 1;
      }
      Log.e("", String.valueOf(sign[i]));
      singerName[i] = musicName[i].substring(0, sign[i] - 1);
      songName[i] = musicName[i].substring(sign[i] + 2);
    }
    showTop10(sdOrPh);
  }

  private void updateNet(int sdOrPh) {
    File timeFile;
    // Writes a fresh time.txt holding the current milliseconds, deletes the old images and feed,
    // then loads everything on worker threads; results come back as messages to the handler built
    // at the end.
    if (sdOrPh == SD) {
      File dir = new File(path.toString() + dirs);
      if (!(dir.exists() && dir.isDirectory())) {
        dir.mkdir();
      }
      timeFile = new File(path.toString() + dirs + "/time.txt");
    } else {
      timeFile = new File(this.getFilesDir().toString() + "/time.txt");
    }

    // Deleting and recreating the file before the append-mode write leaves a single stamp as the
    // first line, which updateEstimate reads.
    if (timeFile.exists()) {
      timeFile.delete();
    }

    try {
      timeFile.createNewFile();
      long time = System.currentTimeMillis();
      String stime = String.valueOf(time);
      OutputStream out = new FileOutputStream(timeFile, true);
      out.write(stime.getBytes());
      out.close();
      System.out.println("time\ufffd\ufffdtxt\u02b1\ufffd\ufffd\u03aa     \ufffd\ufffd " + time);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Because the old files are removed, a download that fails part way leaves an incomplete set,
    // so updateEstimate still asks for an update next time despite the new stamp.
    if (sdOrPh == PHONE) {
      for (int i = 0;i < 10;i++) {
        File img = new File(this.getFilesDir().toString() + "/image"
                            + i + ".jpg");
        Log.i("", "" + i + "" + img.exists());
        if (img.exists()) {
          img.delete();
        }
      }
      File img = new File(this.getFilesDir().toString() + "/RSSlink.xml");
      Log.i("", "" + img.exists());
      if (img.exists()) {
        img.delete();
      }
    } else if (sdOrPh == SD) {
      for (int i = 0;i < 10;i++) {
        File img = new File(path.toString() + dirs + "/image" + i + ".jpg");
        Log.i("", "" + i + "" + img.exists());
        if (img.exists()) {
          img.delete();
        }
      }
      File img = new File(path.toString() + dirs + "/RSSlink.xml");
      Log.i("", "\ufffd\ufffd\ufffd\ufffd\u01f0\u027e\ufffd\ufffdRSSlink.xml" + img.exists());
      if (img.exists()) {
        img.delete();
      }
    } else {
      Log.e("", "");
    }
    // Shown as cancelable; it is dismissed when the handler gets the finished message or when the
    // feed download fails.
    progDialog = ProgressDialog.show(topten.this, getResources().getString(R.string.load),
                                     getResources().getString(R.string.wait), false, true);
    // Feed thread: downloads and parses the feed, fills the arrays, then starts ten image threads.
    new Thread() {
        public void run() {
          rssDownloaded = true;
          Log.i("", "");
          downRss(sdOrPh);
          // On failure only the progress dialog is closed here; the failure dialog arrives through
          // the RSSDF message posted by downRss.
          if (!rssDownloaded) {
            progDialog.dismiss();
          } else {
            Log.i("", "");
            //试图解析RSSXML文件，获取各个文件的具体信息
            parseXml(sdOrPh);

            for (int i = 0; i < 10; i++) {
              musicName[i] = rssxmlParse.getItemArray(i).getMusicName();
              url_musicLink[i] = rssxmlParse.getItemArray(i).getLink();
              url_musicImage[i] = rssxmlParse.getItemArray(i).getUrl_musicImage();
              musicNumber[i] = String.valueOf(i + 1)+".";
              sign[i] = musicName[i].indexOf('-');
              if (sign[i]==-1) {
                sign[i] = 1;
              }
              singerName[i] = musicName[i].substring(0, sign[i] - 1);
              songName[i] = musicName[i].substring(sign[i] + 2);
              Log.e("", "Name    :" + musicName[i]);
              Log.e("", "link    :" + url_musicLink[i]);
            }

            // All ten threads start at once; each claims the next index under a lock on the class
            // rather than using i, which an anonymous class cannot capture while it changes.
            for (int i = 0; i < 10; i++) {
              new Thread() {
                  public void run() {

                    if (sdOrPh == SD) {
                      HttpDownloader httpDownloader = new HttpDownloader();
                      int result = 0;
                      try {
                        int index;
                        // The increment runs under the class lock so that the ten SD threads each
                        // receive a distinct index from 0 to 9.
                        synchronized (topten.class) {
                          index = ++pos;
                        }
                        // HttpDownloader gets the folder name without its leading slash, plus the
                        // target file name.
                        result = httpDownloader.downFile(url_musicImage[index], dirs.substring(1, dirs.length())
                                                         + "/", "image" + index + ".jpg");
                        // When downFile returns 10, the SD message is sent and
                        // HttpDownloader.updateNum is set back to 0.
                        if (result == 10) {
                          sendMessage(SD);
                          HttpDownloader.updateNum = 0;
                        }
                      } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("ssssss");
                      }
                    } else {
                      InputStream is = null;
                      FileOutputStream fos = null;
                      try {
                        // the ten downloads run at once: each takes its own index
                        int index;
                        synchronized (topten.class) {
                          index = ++updateSucPh;
                        }
                        Log.i("", "updatesucnosd  \u01f0  " + updateSucPh);
                        Log.i("", "index  \u01f0  " + index);
                        URL picURL = new URL(url_musicImage[index]);
                        HttpURLConnection conn = (HttpURLConnection)
                                                 picURL.openConnection();
                        // Waits up to 60 seconds to connect.
                        conn.setConnectTimeout(60000);
                        conn.setDoInput(true);
                        conn.connect();
                        is = conn.getInputStream();
                        int length = conn.getContentLength();
                        Log.i("", "pos   " + pos);
                        // a picture sent without a length is read to its end
                        if (length == -1) {
                          length = Integer.MAX_VALUE;
                        }
                        ByteArrayOutputStream imgData = new ByteArrayOutputStream();
                        byte[] temp = new byte[512];
                        int readLen = 0;
                        int destPos = 0;
                        // Stops at the declared length and never asks for more than what remains:
                        // a 1200-byte picture is read as 512, 512 and 176 bytes, and a stream that
                        // ends early ends the loop.
                        while (destPos < length
                               && (readLen = is.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {
                          imgData.write(temp, 0, readLen);
                          destPos += readLen;
                        }
                        // openFileOutput writes into getFilesDir(), the folder showTop10 reads for
                        // the phone location; the whole picture is buffered before the file is
                        // created.
                        fos = openFileOutput("image" + index + ".jpg", MODE_PRIVATE);
                        fos.write(imgData.toByteArray());
                        Log.i("", "updatesucnosd  \ufffd\ufffd  " + updateSucPh);
                        Log.i("", "index  \ufffd\ufffd  " + index);
                        fos.close();
                        // Counted on success here and on failure below, so the tally reaches 10
                        // once every thread has finished either way.
                        synchronized (topten.class) {
                          gengxincg++;
                        }
                        Log.i("", "gengxincg   " + gengxincg);
                      } catch (Exception e) {
                        synchronized (topten.class) {
                          gengxincg++;
                        }
                        Log.i("", "gengxincg  \ufffd\ucce3  " + gengxincg);
                        e.printStackTrace();
                      } finally {
                        try {
                          if (is != null) {
                            is.close();
                          }
                          if (fos != null) {
                            fos.close();
                          }
                        } catch (IOException e) {
                          e.printStackTrace();
                        }
                      }
                      // Each thread checks the tally; the one that sees 10 sends the PHONE
                      // message.
                      if (gengxincg == 10) {
                        Log.i("", "gengxincg  \ufffd\ufffd  " + gengxincg);
                        Log.e("", "\tupdateSucNosd++   " + updateSucPh);
                        sendMessage(sdOrPh);
                      }
                    }
                  }
                }.start();
            }
          }
        }
      }.start();

    // Built on the main thread, since updateNet runs from onCreate, so showTop10 and the dialogs
    // run there.
    handler = new Handler() {
        public void handleMessage(Message msg) {
          // PHONE resets the tally for the next refresh and shows the list; the progress dialog is
          // touched only while showDialogs is true.
          if (msg.what == PHONE) {
            System.out.println("pos          " + pos);
            if (showDialogs) {
              progDialog.dismiss();
            }
            gengxincg = 0;
            showTop10(PHONE);
          } else if (msg.what == SD) {
            System.out.println("pos          " + pos);
            progDialog.dismiss();

            showTop10(SD);
          } else if (msg.what == RSSDF) {
            dialog("rssDownloadFaild");
          }
        }
      };
  }

  //解析RSSxml文件
  private void parseXml(int sdOrPh) {
    // Parses RSSlink.xml from the chosen location with MyContentHandler, which writes the entries
    // into rssxmlParse; a missing file shows rssDownloadFaild and parses nothing, and parse errors
    // are only printed.
    SAXParserFactory factory;
    XMLReader reader;

    try {
      factory = SAXParserFactory.newInstance();
      // MyContentHandler reads element names from localName, which only a namespace-aware parser fills
      factory.setNamespaceAware(true);
      reader = factory.newSAXParser().getXMLReader();
      reader.setContentHandler(new MyContentHandler(this, rssxmlParse));
      File f;
      if (sdOrPh == SD) {
        f = new File(path.toString() + dirs + "/" + "RSSlink.xml");
      } else {
        f = new File(this.getFilesDir().toString() + "/" + "RSSlink.xml");
      }
      if (!f.exists()) {
        dialog("rssDownloadFaild");
      } else {
        if (sdOrPh == SD) {
          reader.parse(new InputSource(new FileInputStream(
                                         path.toString() + dirs + "/" + "RSSlink.xml")));
        } else {
          reader.parse(new InputSource(new FileInputStream(this.getFilesDir().toString() + "/"
                                       + "RSSlink.xml")));
        }
      }

    } catch (SAXException e) {
      e.printStackTrace();
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows an alert with an OK button and a message picked by type; an empty type maps to noSd, an
   * unrecognised type gives an alert with no message, and nothing is shown once showDialogs is
   * false.
   */
  private void dialog(String type) {
    if (showDialogs) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      if (type.equals("")) {
        builder.setMessage(R.string.noSd);
      } else if (type.equals("netFaild")) {
        builder.setMessage(R.string.netFaild);
      } else if (type.equals("sizenotenough")) {
        builder.setMessage(R.string.sizenotenough);
      } else if (type.equals("rssDownloadFaild")) {
        builder.setMessage(R.string.rssDownloadFaild);
      } else if (type.equals("creatFileFaild")) {
        builder.setMessage(R.string.creatFileFaild);
      } else if (type.equals("writeFaild")) {
        builder.setMessage(R.string.writeFaild);
      } else if (type.equals("rssLoadFaild")) {
        builder.setMessage(R.string.rssLoadFaild);
      } else if (type.equals("dataNotfull")) {
        builder.setMessage(R.string.dataNotfull);
      }
      builder.setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
          }
        });
      builder.create().show();
    }

  }

  /**
   * Posts an empty message with the given code to the static handler, so a worker thread can hand
   * results to the handler's thread.
   */
  private static void sendMessage(int index) {
    handler.sendEmptyMessage(index);
  }

  private void showTop10(int sdOrPh) {
    // Checks that all ten cover images exist in the chosen location and shows a single imgFaild
    // toast if any is missing, then loads each image as a Drawable and binds rank, image, song and
    // singer for the ten entries to the list.
    File img;
    boolean updatesuccess = true;
    for (int i = 0; i < 10; i++) {

      if (sdOrPh == SD) {
        img = new File(path.toString() + dirs + "/image"
                       + String.valueOf(i) + ".jpg");
      } else {
        img = new File(this.getFilesDir().toString() + "/image"
                       + String.valueOf(i) + ".jpg");
      }
      if (!img.exists()) {
        updatesuccess = false;
      }
    }
    if (!updatesuccess) {
      Toast toast = Toast.makeText(topten.this, R.string.imgFaild, Toast.LENGTH_LONG);
      toast.show();
    }
    // Every image path is still loaded, including the missing ones.
    for (int i = 0; i < 10; i++) {

      if (sdOrPh == SD) {
        musicImg[i] = Drawable.createFromPath(path.toString()
                                              + dirs + "/image" + i + ".jpg");
      } else {
        musicImg[i] = Drawable.createFromPath(this.getFilesDir().toString()
                                              + "/image" + i + ".jpg");
      }
    }

    List<ImageAndText> dataArray =
      new ArrayList<ImageAndText>();
    // Entry order follows the array index, so list position i matches url_musicLink[i] in the
    // click listener.
    for (int i = 0; i < 10; i++) {
      ImageAndText item = new ImageAndText(musicNumber[i], musicImg[i],
                                           songName[i], singerName[i]);
      dataArray.add(item);
    }

    ImageAndTextListAdapter adapter =
      new ImageAndTextListAdapter(this, dataArray, list);
    list.setAdapter(adapter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // After this, dialog() does nothing, which keeps late worker results from opening dialogs on a
    // finished activity.
    showDialogs = false;
  }
}
