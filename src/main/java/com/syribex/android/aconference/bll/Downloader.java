/*
 * Downloads an APK over HTTP into a local file on one background thread, resuming from the length
 * of any file already there, and later opens the finished file with the package installer. The
 * static down field holds the running thread, and run sets it back to null in its last step, so
 * start can launch a new download after any finish. A completed download records its path through
 * ConfigOperation.setNewVersionPath, and UpdateVersion reads that path back to open the file.
 * Progress, completion and errors go to a DownLoadCallBack that can be swapped, and it is called
 * on the download thread.
 */
package com.syribex.android.aconference.bll;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.syribex.android.aconference.entity.acApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	
	public static final String localfile=Environment.getExternalStorageDirectory().getPath()+File.separator+"download"+File.separator+"Conference.apk";
	public static DownloadThread down=null;
	/**
	 * If a download is already running, the whole call is ignored, including its url, path and
	 * callback; use setCallBack to attach to the running download.
	 */
	public synchronized static void start(String url,String localfile,DownLoadCallBack callBack){
		System.out.println("进入start,down="+(down==null));
		if(down==null){
			down=new DownloadThread(url, localfile,callBack);
			down.start();
		}
	}
	/**
	 * Returns false when no download is running, so the caller knows the callback was not
	 * attached.
	 */
	public synchronized static boolean setCallBack(DownLoadCallBack callBack){
		if(down!=null){
			down.callBack=callBack;
			return true;
		}
		return false;
	}

	/**
	 * The stored path is cleared here only after the install screen was launched; openFile clears
	 * it itself when the file is missing.
	 */
	public static void UpdateVersion(){
		String filesrc=ConfigOperation.getNewVersionPath();
		if(!TextUtils.isEmpty(filesrc)){
			if(openFile(filesrc))
			    ConfigOperation.setNewVersionPath("");
		}
		
	}
	public static boolean openFile(String filesrc){
		boolean rs=false;
		File file=new File(filesrc);
		if(!file.exists()){
			ConfigOperation.setNewVersionPath("");
			Toast.makeText(acApplication.getInstance(), "文件路径或格式错误", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();	
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");	
	        acApplication.getInstance().startActivity(intent);
	        rs=true;
		}
        return rs;
	}
	public static interface DownLoadCallBack{
		/**
		 * 已经下载完成
		 */
		public void onComplete();
		/**
		 * 下载错误
		 * @param msg 错误信息
		 */
		public void onError(String msg);
		/**
		 * 已经下载l字节
		 * @param curPos 当前下载到文件中的位置
		 * @param fileLength 文件总长度
		 */
		public void onBytesRead(long curPos,int fileLength);
	}
	public static class DownloadThread extends Thread{
		private String urlstr;
		private String localfile;
		
		DownLoadCallBack callBack;
		private final int DownCount=4096;
		private final int TimeOut=15000;
	
		private final String Tag="DownloadThread";
		public DownloadThread(final String url,final String localfile,final DownLoadCallBack callBack){
			this.urlstr=url;
			this.localfile=localfile;
			this.callBack=callBack;
			Log.i(Tag,"url="+url+" localfile="+localfile);
		}
		
		/**
		 * The path is recorded before the callback runs, so UpdateVersion can find the file even
		 * when no callback is set.
		 */
		private void complete(){
			ConfigOperation.setNewVersionPath(localfile);
			if(callBack!=null)
			callBack.onComplete();
		}
		private HttpURLConnection connect(URL url) throws IOException{
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			//设置连接属性
			connection.setConnectTimeout(TimeOut);
			{
				connection.setRequestMethod("GET");
			}
			return connection;
		}
		private void onError(){
			ConfigOperation.setDownLoading(true);
			if(callBack!=null)
				callBack.onError("下载未能完成，请检查网络状态。");
		}
		@Override
		public void run() {
			HttpURLConnection connection=null;
			URL url;
			RandomAccessFile outstream=null;
			long startPos=0;
			int fileSize=0;
			InputStream is = null;
			boolean osflag=false;
			boolean isflag=false;
			ConfigOperation.setDownLoading(false);
			try
			{
				url = new URL(urlstr);
				// This first connection only reads Content-Length and is then dropped. A length of
				// 0, or -1 when it is unknown, is reported as an error.
				connection=connect(url);
				fileSize= connection.getContentLength();
				connection.disconnect();
				if(fileSize>0){
					File file=new File(localfile);
					// A file on disk as long as the server length counts as done, with no
					// transfer. A longer file is emptied and the download restarts at 0. Example:
					// 300 of 1000 bytes on disk resumes with Range bytes=300-1000.
					if(file.exists()){
						//断点续传判断
						startPos=file.length();
						if(startPos==fileSize){
							complete();
							return;
						}else if(startPos>fileSize){
							file.delete();
							file.createNewFile();
							startPos=0;
						}
						
					}else{
						File distdir=new File(file.getParent());
						// mkdir creates only the last directory level.
						if(!distdir.exists()) distdir.mkdir();
						file.createNewFile();
					}
					outstream=new RandomAccessFile(file, "rwd");
					osflag=true;
				}else{
					onError();
					return;
				}
				{
					Log.i(Tag,"startPos="+startPos+",fileSize="+fileSize);
				    connection=connect(url);				    
			    	connection.setReadTimeout(TimeOut);
				    connection.setRequestProperty("Range", "bytes=" + startPos + "-" + fileSize);
				    outstream.seek(startPos);	
				    is = connection.getInputStream();
				    isflag=true;
					byte[] buffer = new byte[DownCount];
					int offset = 0;		
					while ((offset = is.read(buffer)) != -1) {
						outstream.write(buffer, 0, offset);
						// startPos counts bytes in the file, so onBytesRead reports the absolute
						// position, not the bytes of this session.
						startPos+=offset;
						if(callBack!=null)
						   callBack.onBytesRead(startPos,fileSize);
					}
					// Success needs the byte count to equal the first reported length exactly.
					if(startPos==fileSize){
					    complete();
					}else{
						onError();
					}
					
				}
			}catch(Exception ex){
				onError();
				ex.printStackTrace();
			}
			finally {
				try
				{
					if(isflag) is.close();
					if (osflag) outstream.close();
					if(connection!=null) connection.disconnect();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}finally{
					// Clearing down here, in the innermost finally, lets start launch a new thread
					// whatever happened above.
					down=null;
				}
			}
		}
	}

}
