/*
 * Downloads one byte range of a download task over HTTP with OkHttp, making repeated attempts
 * until the segment ends, fails or is cancelled. The constructor wraps download() in a FutureTask
 * that start() submits to a cached thread pool, while stop() and cancel() raise the cancelled flag
 * that the loop checks between steps. Each attempt builds a request with fixed headers and a Range
 * header from the segment's current position. Read buffers are then handed to the shared
 * WriteThread as SegmentBuffer entries, or written straight to the temporary file. Every state
 * change goes through setStateAndError, which copies state and error code onto the DownloadSegment
 * and notifies the SegmentListener; failures are sorted by HTTP status or IOException type into an
 * immediate retry or a numbered error.
 */
package app.download.manager;

import android.text.TextUtils;

import app.download.DownloadTaskHelper;
import app.net.RequestBuilder;
import app.net.host.HostUrls;
import app.network.SecureStringDecoder;
import app.network.api.RedirectApi;
import app.sdk.setup.ActivationHelper;
import app.storage.prefs.ScreenUtils;
import app.storage.prefs.SystemInfo;
import app.util2.AdIdUtil;
import app.util2.LogUtils;
import app.util2.ThreadPools;

import com.prinerel.model.RedirectInfo;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SegmentDownloader {

  //下载中间状态
  public static final int STATE_PENDING = 2;
  //下载结束状态
  public static final int STATE_STOPPED = 3;
  //下载成功状态
  public static final int STATE_FINISH = 4;
  //下载失败
  public static final int STATE_FAILED = 6;


  /**
   * Volatile because it is written on the download thread and read by callers on other threads; it
   * stays 0 only until the constructor sets STATE_PENDING.
   */
  private volatile int state = 0;

  /**
   * Set when a read returns -1; updateProgress reads it in chunked mode to decide whether the
   * whole body has arrived.
   */
  private volatile boolean endOfStream = false;

  /**
   * Raised by cancel() before the future is cancelled, so the download loop sees the request even
   * if the thread is never interrupted.
   */
  private final AtomicBoolean cancelled = new AtomicBoolean();
  /**
   * Set as soon as call() begins, letting done() tell a task cancelled before it ever ran from one
   * that ran and ended.
   */
  private final AtomicBoolean started = new AtomicBoolean();
  /**
   * Set in done(), so isDone() is true after normal completion, an exception or cancellation
   * alike.
   */
  private final AtomicBoolean finished = new AtomicBoolean();



  /**
   * Running total of bytes read by this downloader; it is not reset between attempts, and it backs
   * the chunked completion check and the end trim in shouldRetry.
   */
  private volatile int downloadedBytes;

  /**
   * 0 means no error, since setState always passes 0.
   */
  private int errorCode = 0;

  private FutureTask<Void> future = null;

  private SegmentListener listener;

  private DownloadTaskInfo taskInfo;

  private DownloadSegment segment;

  /**
   * Supplies the 32 KB read buffers and receives queued writes; a buffer belongs to it again once
   * recycled or enqueued.
   */
  private WriteThread bufferPool; //缓冲区

  /**
   * errorType and errorMessage are cleared at the start of each attempt and filled by shouldRetry
   * from the last IOException.
   */
  private String errorType = null;

  private String errorMessage = null;

  public SegmentDownloader(DownloadTaskInfo taskInfo, DownloadSegment segment, SegmentListener listener,
      WriteThread bufferPool) {
    this.listener = listener;
    this.bufferPool = bufferPool;
    this.taskInfo = taskInfo;
    this.segment = segment;
    // The listener is assigned before this call, so it already receives an onTaskStateChanged
    // callback during construction.
    setState(STATE_PENDING);

    future = new FutureTask<Void>(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Lowers the pool thread's priority for the download's whole run.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Must precede download() so done() can judge whether the body ever started.
        started.set(true);
        download();
        return null;
      }
    }) {
      // Runs on normal end, exception or cancellation; only a task cancelled before call() ran is
      // marked stopped here, otherwise download() sets the final state itself.
      @Override
      public void done() {
        finished.set(true);
        LogUtils.logInfo("Downloader", "" + taskInfo.getShowName() + " segid:" + segment.getSegId() + " 线程跑完了");
        if (!started.get()) {
          setState(STATE_STOPPED);
          LogUtils.logInfo("Downloader", "" + taskInfo.getShowName() + " segid:" + segment.getSegId() + " 未开始就取消");
        }
      }
    };
  }


  //获取错误信息
  public String getErrorMessage() {
    return errorMessage;
  }

  public int getState() {
    return state;
  }

  //是否已经完成任务(任务失败或者取消也算完成)
  public boolean isDone() {
    return finished.get();
  }

  public boolean isPending() {
    return state == STATE_PENDING;
  }

  public boolean isFailed() {
    return state == STATE_FAILED;
  }

  public final boolean isCancelled() {
    return cancelled.get();
  }

  public boolean isStopped() {
    return state == STATE_STOPPED;
  }

  public boolean isFinished() {
    return state == STATE_FINISH;
  }

  /**
   * Each loop pass is one HTTP attempt; passes end through break (final outcome reached) or
   * continue (retry at once with changed URL or headers).
   */
  public void download() {

    OkHttpClient client = HttpClientHolder.getInstance().getClient();

    // Counts every attempt, not just timeouts: it starts at 0 and is checked before incrementing,
    // so at most 51 attempts run, and a value above 50 afterwards means the limit was reached.
    int socketTimeoutCount = 0;

    byte[] buf = null;

    // Raised once, after a text body or a server error, so the next attempt rewrites the URL; a
    // second such response fails the segment.
    boolean isSecDownload = false;

    // While true each request carries a Range from the segment position; cleared only after
    // segment 0 gets 416 for "bytes=0-", so the retry asks for the whole body from offset 0.
    boolean clearPartialDownload = true;

    //最后一次尝试是否以IO异常结束
    boolean endedWithIoError = false;

    while (socketTimeoutCount <= 50
        && !isCancelled() && !taskInfo.isChunkedDownload()) {

      Response response = null;

      socketTimeoutCount++;
      // Per-attempt error details are reset so that only the last attempt's cause is reported.
      errorType = null;
      errorMessage = null;
      endedWithIoError = false;
      //======================================请求初始化配置=======================================

      Request.Builder builder = new Request.Builder();

      addRequestHeaders(builder);

      HttpUrl httpUrl = null;

      // URL priority is final URL, then gzip URL, then plain URL; the gzip flag on the task is set
      // only when one of the latter two is chosen.
      if(!TextUtils.isEmpty(taskInfo.getFinalDownloadUrl())){
        httpUrl = HttpUrl.parse(taskInfo.getFinalDownloadUrl());
      }else if(!TextUtils.isEmpty(taskInfo.getGzipDownloadUrl())){
        httpUrl = HttpUrl.parse(taskInfo.getGzipDownloadUrl());
        taskInfo.setGzipDownload(true);
      }else if(!TextUtils.isEmpty(taskInfo.getDownloadUrl())){
        httpUrl = HttpUrl.parse(taskInfo.getDownloadUrl());
        taskInfo.setGzipDownload(false);
      }
      LogUtils.logVerbose("Downloader","finalUrl "+taskInfo.getFinalDownloadUrl()+"" +
          " gzipDownloadUrl " +taskInfo.getGzipDownloadUrl() +
          " downloadUrl " +taskInfo.getDownloadUrl() +
          " isSecDownload " + isSecDownload);

      if (isSecDownload) {
        // With a final URL the rewritten path from DownloadTaskHelper.resolveDownloadUrl is
        // resolved against it; otherwise the same URL is retried over https.
        if(!TextUtils.isEmpty(taskInfo.getFinalDownloadUrl())){
          //重新生成的Url
          String resolve = DownloadTaskHelper.resolveDownloadUrl(taskInfo.getFinalDownloadUrl());
          httpUrl = httpUrl.resolve(resolve);
        }else{
          //转成https 再次尝试
          HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
          httpUrlBuilder.scheme("https");
          httpUrl = httpUrlBuilder.build();
        }


      }
      LogUtils.logVerbose("Downloader", "doDownload httpUrl " + httpUrl);

      builder.url(httpUrl);

      //==========================================(断点头)=========================================

      long startPoint;
      if (clearPartialDownload) {
        startPoint = addRangeHeader(builder);
      } else {
        builder.removeHeader("Range");
        startPoint = 0;
      }

      // Records the attempt number on the segment for reporting.
      segment.setConnectTimes(socketTimeoutCount);
      builder.url(httpUrl);
      builder.get();
      Request request = builder.build();
      segment.setReqUrl(request.url().toString());

      LogUtils.logDebug("Downloader",
          "" + taskInfo.getShowName() + " segid:" + segment.getSegId()
              + "|request:" + request.toString() + "|header:" + request.headers().toString());

      //==========================================访问网络=========================================

      Call newCall = client.newCall(request);

      //==========================================获取反馈=========================================

      try {
        response = newCall.execute();
        LogUtils.logDebug("Downloader",
            taskInfo.getShowName() + " segid:" + segment.getSegId() + "|respones:" + response
                .toString()
                + "|contentLength:" + response.header("Content-Length") + "|contentRange:"
                + response.header("Content-Range"));

        // Checked right after the blocking call returns, so a cancel during connection does not
        // start reading.
        if (isCancelled()) {
          response.close();
          break;
        }

        //==========================================解析主机地址=====================================

        List<InetAddress> inetAddresses = client.dns().lookup(request.url().host());

        // Builds the host followed by each resolved address, each prefixed by "/", and stores it
        // on the segment only when lookup returned addresses.
        StringBuilder addressBuilder = new StringBuilder(request.url().host());

        if (inetAddresses != null && !inetAddresses.isEmpty()) {
          for (InetAddress inetAddress : inetAddresses) {
            addressBuilder.append("/");
            addressBuilder.append(inetAddress.getHostAddress());
          }

          segment.setInetAddress(addressBuilder.toString());
        }

        //==========================================请求头和返回头=================================

        segment.setReqHeaders(request.headers().toString().replace("\n", ","));

        segment.setRepHeaders(response.headers().toString().replace("\n", ","));
        segment.setResponse(response.toString());

        //==========================================读取数据=======================================

        //检测文件返回状态（如果成功后续操作）
        if (response.isSuccessful()) {
          //检测文件类型（HTML文件不做处理）--》
          if (isTextResponse(response)) {
            if (DownloadTaskHelper.isCaptivePortal()) {
              setStateAndError(STATE_FAILED, 33);
              break;
            }
            if (!isSecDownload) {
              isSecDownload = true;
              continue;
            }
            setStateAndError(STATE_FAILED, 21);
            break;
          }
          if (isCancelled()) {
            response.close();
            break;
          }
          // The listener may reject the response; the loop then ends without a state change here.
          if (!this.listener.handleSegmentResponse(this, segment, response)) {
            break;
          }
          InputStream input = response.body().byteStream();
          endOfStream = false;
          int readLen;
          if(taskInfo.isChunkedDownload()){
            // Chunked mode writes straight to the temp file and updates the position per read
            // instead of queueing buffers.
            FileOutputStream fileOutputStream = new FileOutputStream(taskInfo.getTmpPath());
            byte[] buffer = new byte[32768];
            while ((readLen = input.read(buffer)) != -1) {
              addProgress(readLen);
              fileOutputStream.write(buffer, 0, readLen);
              updateProgress(startPoint, readLen);
              startPoint += readLen;
              if (isCancelled()) {
                break;
              }
            }
            if (readLen == -1) {
              endOfStream = true;
              updateProgress(startPoint, 0);
            }
          }else{
            // A buffer with data is handed to the write thread only if not cancelled and the
            // segment is unfinished; every other buffer is recycled. Clearing buf afterwards stops
            // the finally block from recycling a buffer already handed off.
            do {

              buf = bufferPool.obtainBuffer(32768);
              readLen = input.read(buf);

              if (readLen != -1) {
                if (!isCancelled() && !segment.isFinished()) {
                  queueWrite(buf, startPoint, readLen);
                  startPoint += readLen;
                } else {
                  bufferPool.recycleBuffer(buf);
                }
              } else {
                endOfStream = true;
                bufferPool.recycleBuffer(buf);
              }
              buf = null;
              if (!(readLen != -1 && !isCancelled())) {
                break;
              }
              // When range support equals 1, reading also stops as soon as the segment is marked
              // finished, ignoring surplus bytes.
              if (!(taskInfo.getBpSupport() != 1)) {
                if (segment.isFinished()) {
                  break;
                }
              }
            }
            while (true);
          }

          LogUtils.logDebug("Downloader",
              "" + taskInfo.getShowName() + "#" + segment.getSegId() + "#" + taskInfo
                  .getBpSupport()
                  + "#read thread over!#isEndStream:" + endOfStream + "#isSegCancelled:"
                  + isCancelled() + "#segStart:" + segment.getStart()
                  + "#segPos:" + segment.getPos()
                  + "#segEnd:" + segment.getEnd());
          // A successful response always ends the loop after reading; the final state comes from
          // updateProgress or cancellation.
          break;
        }
        //重新获取下载地址
        else if (response.code() == 403 || response.code() == 404
            || String.valueOf(response.code())
            .startsWith("5")) {
          retrofit2.Response<RedirectInfo> redirectResponse = new RequestBuilder(HostUrls.getApiBaseUrl())
              .create(RedirectApi.class)
              .fetchRedirectInfo(taskInfo.downloadUrl).execute();

          if (redirectResponse.isSuccessful() && redirectResponse.body() != null) {
            String url = SecureStringDecoder.getInstance().decrypt(redirectResponse.body().getUrl());
            taskInfo.setFinalDownloadUrl(url);
            DownloadManager2.getInstance().updateDownloadUrl(taskInfo,url);
            continue;
          }
          setStateAndError(STATE_FAILED, 35);
          break;
        } else if (response.code() != 416) {
          // Segment 1 still at its start ends quietly with no state change.
          if (segment.getSegId() == 1 && segment.getPos() == segment.getStart()) {
            break;
          }
          if (isServerError(response)) {
            if (!isSecDownload) {
              isSecDownload = true;
              continue;
            }
            setStateAndError(STATE_FAILED, 35);
            break;
          }
          if (isClientError(response)) {
            setStateAndError(STATE_FAILED, 36);
            break;
          }
          setStateAndError(STATE_FAILED, 37);
          break;
        } else {
          if (segment.getSegId() == 0 && TextUtils.equals(request.header("Range"), "bytes=0-")) {
            //不带Range头重新请求
            clearPartialDownload = false;
            continue;
          }
          // Segment 1 at its start ends quietly when isSegmentComplete holds; any other 416 fails
          // with 12.
          if (isSegmentComplete(response) && segment.getSegId() == 1 && segment.getPos() == segment.getStart()) {
            break;
          }
          setStateAndError(STATE_FAILED, 12);
          break;
        }
      } catch (InterruptedException e) {
        LogUtils.logVerbose("Downloader", "InterruptedException", e);
      } catch (IOException e) {
        LogUtils.logVerbose("Downloader", "IOException", e);
        // Marks that this attempt ended in I/O failure, so the post-loop check can report error 24
        // once attempts run out.
        endedWithIoError = true;
        if (shouldRetry(e)) {
          continue;
        }
        break;
      } catch (Exception e) {
        LogUtils.logVerbose("Downloader", "Exception", e);
      } finally {

        // Still non-null only when the read threw before the buffer was handed off or recycled.
        if (buf != null) {
          bufferPool.recycleBuffer(buf);
          buf = null;
        }
        if (response != null) {
          response.close();
        }
      }

      // Reached only when the try ended without break or continue, that is, after a caught
      // InterruptedException or other Exception.
      if (!isCancelled()) {
        try {
          TimeUnit.SECONDS.sleep(5L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    // A cancel seen after the loop overrides any other outcome with STATE_STOPPED.
    if (isCancelled()) {
      setState(STATE_STOPPED);
      LogUtils.logInfo("Downloader","" + taskInfo.getShowName() + "#" + segment.getSegId() + "#再判断一次是否已经取消了！！！！！！！！！");
    } else if (endedWithIoError && !isFinished() && socketTimeoutCount > 50) {
      setStateAndError(STATE_FAILED, 24);
    }
  }

  /**
   * If the future could not be cancelled because it has already completed, a segment still pending
   * is marked stopped directly.
   */
  public void stop() {
    boolean cancel = cancel(true);
    LogUtils.logInfo("Downloader", "" + taskInfo.getShowName() + "segid:" + segment.getSegId()+" stop:"+cancel);
    if (!cancel) {
      if (state == STATE_PENDING) {
        setState(STATE_STOPPED);
      }
    }
  }

  public void start() {
    // A FutureTask runs at most once, so submitting it again does not start a second download.
    ThreadPools.cachedThreadPool.submit(future);
  }

  public DownloadSegment getSegment() {
    return segment;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public final boolean isServerError(Response response) {
    return response.code() >= 500 && response.code() < 600;
  }

  /**
   * 416 is left out because the download loop handles it separately.
   */
  public final boolean isClientError(Response response) {
    return response.code() != 416 && response.code() >= 400 && response.code() < 500;
  }

  public boolean cancel(boolean mayInterrupt) {
    cancelled.set(true);
    return future.cancel(mayInterrupt);
  }

  public void setState(int state) {
    setStateAndError(state, 0);
  }

  /**
   * True when the file size is unknown (0 or below) or the position is inside both the file and
   * the segment; for example size 1000, position 500, end 999 gives true. The response argument is
   * not read.
   */
  public final boolean isSegmentComplete(Response response) {
    return taskInfo.getFileSize() <= 0L || segment.getPos() < taskInfo.getFileSize() && segment
        .getPos() <= segment.getEnd();
  }

  public String getExceptionName() {
    return errorType;
  }

  public static void addRequestHeaders(Request.Builder builder) {
    // Asks for identity encoding so the bytes read line up with the requested byte offsets.
    builder.header("Accept-Encoding", "identity");
    builder.header("User-Agent", SystemInfo.getUserAgent());
    builder.header("Accept", "text/xml,text/javascript,text/html,*/*");
    builder.header("gaid", AdIdUtil.getAdId());
    builder.header("utdid", ActivationHelper.getDid());
  }

  /**
   * The listener is called synchronously on the calling thread, after the segment has been
   * updated.
   */
  public void setStateAndError(int state, int errorCode) {

    this.state = state;
    this.errorCode = errorCode;

    segment.setState(state);
    segment.setErrorCode(errorCode);

    LogUtils.logDebug("Downloader",
        "" + taskInfo.getShowName() + " segid:" + segment.getSegId() + " state:" + state + " errCode:"
            + errorCode);
    if (listener != null) {
      listener.onTaskStateChanged(this);
    }
  }

  /**
   * Compares the part before the first "/": "text/html; charset=utf-8" yields "text" and returns
   * true, while "application/octet-stream" returns false. The comparison is case-sensitive.
   */
  public final boolean isTextResponse(Response response) {
    //得到文件响应头,判断文件类型
    String contentType = response.header("Content-Type");
    if (!TextUtils.isEmpty(contentType)) {
      int lastIndex = contentType.indexOf("/");
      if (lastIndex != -1) {
        String mainType = contentType.substring(0, lastIndex);
        if (mainType.equals("text")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * With position 100 and end 999 the header is "bytes=100-999"; with end 0 or not above the
   * position it is open-ended, "bytes=100-". The returned position is the file offset of the first
   * byte received.
   */
  public final long addRangeHeader(Request.Builder builder) {

    StringBuilder rangeHeaderBuilder = new StringBuilder();
    long startPoint = segment.getPos();

    rangeHeaderBuilder.append("bytes=");

    rangeHeaderBuilder.append(startPoint).append("-");

    if(segment.getEnd() > 0 && segment.getEnd() > segment.getPos()){
      rangeHeaderBuilder.append(segment.getEnd());
    }

    builder.header("Range", rangeHeaderBuilder.toString());

    return startPoint;
  }

  /**
   * Progress is counted when the buffer is queued, not when it is written; after enqueue the
   * buffer belongs to the write thread.
   */
  public final void queueWrite(byte[] buf, long startPoint, int readLen) throws InterruptedException {

    addProgress(readLen);
    SegmentBuffer segmentBuffer = new SegmentBuffer();
    segmentBuffer.data = buf;
    segmentBuffer.offset = startPoint;
    segmentBuffer.count = readLen;
    segmentBuffer.segmentWorker = this;
    long enqueueTime = System.currentTimeMillis();
    bufferPool.enqueue(segmentBuffer);
  }

  public void addProgress(int downloadedBytes) {
    this.downloadedBytes += downloadedBytes;
  }

  /**
   * Ignored once cancelled or done. In chunked mode the segment finishes only at end of stream
   * when total bytes equal the position, which also becomes the file size. Otherwise a position
   * past the end is clamped to end+1, so end 999 and position 1024 become 1000 and finish.
   */
  public void updateProgress(long startPoint, int readLen) {

    if (!isCancelled() && !isFinished()) {
      segment.setPos(startPoint + readLen);
      if(taskInfo.isChunkedDownload()){
        if(endOfStream && downloadedBytes == segment.getPos()){
          taskInfo.setFileSize(downloadedBytes);
          setState(STATE_FINISH);
        }
      }
      //修改segment的状态
      else if (segment.getPos() > segment.getEnd()) {
        LogUtils.logDebug("Downloader",
            "" + taskInfo.getShowName() + "segid:" + segment.getSegId() + "#write thread over!#pos:" + segment.getPos() + "#end:" + segment.getEnd());

        if (segment.getPos() != segment.getEnd() + 1L) {
          segment.setPos(segment.getEnd() + 1L);
        }

        setState(STATE_FINISH);
      }
    }
  }

  /**
   * Returns whether the loop should retry at once; returning false ends the loop, and some cases
   * set a failed or finished state first while others leave the state unchanged.
   */
  public boolean shouldRetry(IOException e) {
    errorType = e.getClass().getSimpleName();
    errorMessage = e.getMessage();
    e.printStackTrace();

    // Checked first, so with no network every exception type fails with code 1.
    if (!ScreenUtils.isNetworkAvailable(NineAppsApplication.getContext())) {
      setStateAndError(STATE_FAILED, 1);
      return false;
    }

    if (e instanceof MalformedURLException) {
      setStateAndError(STATE_FAILED, 10);
      return false;
    }

    if (e instanceof ProtocolException) {
      if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Too many follow-up requests")) {
        setStateAndError(STATE_FAILED, 34);
        return false;
      }

      // When partial downloads are not allowed, a truncated stream trims the segment end to the
      // bytes received; with 800 bytes and position 800 the end becomes 799, the position lies
      // past it, and the segment finishes without a retry.
      if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("unexpected end of stream") && taskInfo.isNoPartialDownload()) {
        segment.setEnd(downloadedBytes - 1);
        if (segment.getPos() > downloadedBytes - 1) {
          setState(STATE_FINISH);
          return false;
        }
      }
      return true;
    }

    if(e instanceof UnknownHostException){
      return true;
    }

    if (e instanceof SSLHandshakeException) {
      // A handshake failure caused by a certificate error stops retrying without changing state;
      // other handshake failures retry.
      if (e.getCause() instanceof CertificateException) {
        return false;
      }
      return true;
    }

    if (e instanceof SSLPeerUnverifiedException) {
      return false;
    }

    if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
      return true;
    }

    if (e instanceof SocketException) {
      if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Permission denied")) {
        setStateAndError(STATE_FAILED, 31);
        return false;
      }
      return true;
    }

    if ((e instanceof InterruptedIOException)) {
      // An interrupted read stops the loop; the post-loop check then marks the segment stopped if
      // it was cancelled.
      if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("thread interrupted")) {
        return false;
      }
      return true;
    }

    if (e instanceof IOException) {
      return true;
    }

    return true;
  }

}
