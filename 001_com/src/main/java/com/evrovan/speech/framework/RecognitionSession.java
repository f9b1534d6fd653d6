/*
 * Runs one speech recognition session on its own Looper thread. run() installs a Handler and gives
 * it to the recorder, the encoder and CoreControl, then posts message 0. dispatchMessage then
 * routes numbered messages to start recording, pass audio buffers to listeners and the encoder,
 * cut encoded bytes into fixed-size chunks for upload tasks on a thread pool, and report results
 * or errors. Each frame is also Speex-encoded into a static stream and, when saving is on, into a
 * file. Messages 3, 6, 7 and 10 end by posting message 8, which stops the loop, releases the
 * recorder, encoder, pool and codec, and quits the Looper. Flags such as speechEnded and
 * inputClosed decide which later messages still have an effect.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evrovan.speech.audio.AudioRecordTask;
import com.evrovan.speech.audio.EncodeThread;
import com.evrovan.speech.audio.NetworkInfoHelper;
import com.evrovan.speech.audio.UploadTask;
import com.evrovan.speech.audio.VoiceUploadTask;
import com.evrovan.speech.utils.AudioUtil;
import com.evrovan.speech.utils.CommonUtils;
import com.evrovan.speech.utils.DeviceInfo;
import com.evrovan.speech.utils.DeviceUuid;
import com.evrovan.speech.utils.FileOperator;
import com.evrovan.speech.utils.LogUtil;
import com.evrovan.speech.utils.ResultParser;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 一次识别会话，负责录音、编码和上传
 * 由会话线程内的消息循环驱动
 */
public class RecognitionSession implements Runnable {
	
	/** 会话线程消息循环的Handler对象*/
	private Handler looperHandler;
	/** 音频处理线程*/
	private EncodeThread processor;
	/** 负责采集音频*/
	private AudioRecordTask recorder; 
	/** 调用Speex相关方法的接口*/
	SpeexIMEInterface speexCodec;
	private Context context; 
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	/**
	 * Target directory for saved .spx recordings; when null or empty, createAudioStoragePath
	 * refuses and no file is written.
	 */
	private String audioDirectory;
	private NetworkInfoHelper networkChecker;
	/**
	 * Creation time in milliseconds as a decimal string, used in the recording file name and
	 * passed to every upload task.
	 */
	private String timestamp;
	
	private boolean saveAudio;
	
	/**
	 * Decimal string of the bit-packed settings produced by buildParams, sent with every
	 * VoiceUploadTask.
	 */
	private String encodedParams;
	private String userId;

	private int bandIndex = 0;
	private int rateIndex = 0;
	
	/**
	 * Chosen by the isPort6070 constructor flag and passed to each offline UploadTask.
	 */
	private int port;
	private boolean secure;
	
	/**
	 * Number of bytes waiting in pendingBuffer that have not yet filled a whole chunk; carried
	 * across calls of the two upload methods.
	 */
	private int bufferedLength; 
	
	private String extraParamA;
	private String extraParamB;
	private String sequenceText;

	
	/**
	 * Holds the first two chunks in uploadAudioChunks, which only runs with 1500-byte chunks, so
	 * two chunks exactly fill these 3000 bytes.
	 */
	private byte[] chunkBuffer;
	/**
	 * Count of chunks cut so far; the upload methods never let it pass maxChunks (or maxChunks-1
	 * in the 3000-byte path).
	 */
	private int chunkIndex; 

		
	/**
	 * 用以加密的类
	 */
	private EncryptIMEInterface encryptor;
	/**
	 * Output area for encryptSource in encryptDeviceInfo.
	 */
	private byte[] encryptBuffer;

	
	
	/**
	 * Pool of 8 threads that runs the upload tasks built from each chunk.
	 */
	private ExecutorService executor;
	/**
	 * Created by resetPendingBuffer with chunkSize bytes; it must exist before the first message 5
	 * reaches an upload method.
	 */
	private byte[] pendingBuffer;

	
	private String audioFilePath;
	
	private String encodedText;
	

	private boolean lowLatency;
	/**
	 * Set by the encoder through setEncoderHandler; while null, audio frames are not forwarded to
	 * the encoder and stopRecognition sends it nothing.
	 */
	private Handler encoderHandler;

	/**
	 * Static, so every session writes to and resets the same stream of encoded audio.
	 */
	private static ByteArrayOutputStream compressedStream;
	
	private String deviceId;
	private boolean resultsEnabled;

	private int sourceType;
	
	/**
	 * RecognitionSession持有一个CoreControl对象的应用，用于调用外部监听回调方法
	 */
	private CoreControl coreControl;
	
	
	/**
	 * True from run() until message 8; dispatchMessage ignores every message while it is false.
	 */
	private boolean running;
	
	private String packageName;
	

	private int qualityIndex = 0;

	private int complexityIndex = 0; 

	private ResultParser[] segments;
	
	private int timeout;
	
	private String networkType;
	
	private boolean partResultsSent;
	
	private int stateCode;
	
	private boolean retryOnTimeout;
	
	

	private FileOutputStream audioOutput;
	private int segmentCount;
	

	/**
	 * Upper bound on chunks per session: baseLimit online, baseLimit+1 offline, or 2*baseFrames-1
	 * after widenWifiFrames on wifi.
	 */
	private int maxChunks;
	
	/**
	 * Still 0 while the constructor runs, so narrowband and the 8000 Hz rate are fixed there; a
	 * later setMode does not change them.
	 */
	private int mode;

	private boolean speechEnded;

	/**
	 * Once true, message 5 and both upload methods return at once, so no further chunk is sent.
	 */
	private boolean inputClosed;

	private int nextSegment;

	private int stopFlag;

	/**
	 * 3000 by default, which sends message 5 to uploadAudioChunksWifi; useSmallChunks lowers it to
	 * 1500, which selects uploadAudioChunks.
	 */
	private int chunkSize;
	
	private int activeNetworkType;

	
	private int lastSequenceNo;

	private int baseFrames;
	

	private String rawDeviceInfo;
	private boolean keepFileOpen;
	
	private long speexHandle;
	private boolean narrowband;
	/**
	 * 64-byte codec state passed to every Speex call; set to null by release.
	 */
	byte[] speexWork;
	

	private boolean online;
	
	/**
	 * Once true, message 4 drops incoming audio buffers.
	 */
	private boolean speechBegun;
	
	private int baseLimit;
	
	private boolean wifiMode;
	
	/**
	 * Offline wifi send counter; it stays in 0..29 while chunks are sent and turns negative when
	 * the last chunk goes out, which stops further offline sends.
	 */
	private int sendCounter;

	/**
	 * Assignment order matters here: coreControl, lowLatency, online and baseLimit must be set
	 * before initRecognizers, and networkChecker before checkWifiMode and getNetworkType.
	 */
	public RecognitionSession(CoreControl callbackInterface, int modeType, int extraA, int extraB,
			int rateIndex, int bandIndex,int qualityIndex,int complexityIndex, int latencyType,
			int sourceType,String userId, Context context, TelephonyManager telephonyManager,
			ConnectivityManager connectivityManager, boolean secure,boolean isPort6070, String audioDirectory,
			int baseFrames, boolean saveAudio,boolean online, int baseLimit){
		
		speechBegun = false;
		lowLatency = false;
		
		resultsEnabled = false;
		speechEnded = false;
		inputClosed = false;
		
		
		
		encoderHandler = null;
		encryptor = null;
		encryptBuffer = ( new byte[1025]);
		
		timeout = 0;  
		mode = 0; 
		nextSegment = 1;
		
		lastSequenceNo = 0; 
		activeNetworkType = 0;
		
		this.rateIndex = 0;
		
		segmentCount = 0;
		
		this.qualityIndex = 0;
		
		this.complexityIndex = 0;
		
		stopFlag = 1 ;
		
		partResultsSent = false;

		networkType = null;
		
		stateCode = 0;
		
		bufferedLength = 0;
		
		running = false;

		maxChunks = 30; 
		this.baseFrames = 30; 
		
		chunkSize = 3000;
		
		
		keepFileOpen = false;
		
		timestamp = null;
		
		coreControl = null;
		
		speechEnded = false;
		inputClosed = false;
		
		lowLatency = false;
		
		audioFilePath = null;
		this.packageName = "";

		
		this.audioDirectory = "";
		
		this.retryOnTimeout = false;
		
		this.saveAudio = saveAudio;
		
		audioOutput = null;
		
		speechBegun = false;
		
		speexHandle = 0;
		speexWork = new byte[64];
		this.speexCodec = null;
		
		narrowband = false;
		
		wifiMode = false;
		
		sendCounter = 0;

		
		this.coreControl = callbackInterface;
		this.lowLatency = 0 == latencyType;
		this.sourceType = sourceType;
		this.context = context;
		this.telephonyManager = telephonyManager;
		this.connectivityManager = connectivityManager;
		this.audioDirectory = audioDirectory;
		this.packageName = context.getPackageName();
		
		this.baseFrames = baseFrames;
		this.maxChunks = baseFrames;
		
		this.online = online;
		// Offline sessions get one more chunk than online ones, e.g. baseLimit 30 gives maxChunks
		// 30 online and 31 offline.
		if(online){
			this.baseLimit = baseLimit;
		}else{
			this.baseLimit = baseLimit+1 ;
		}
		// Overrides the baseFrames value just stored, so maxChunks always starts from baseLimit.
		this.maxChunks = this.baseLimit;

		networkChecker = new NetworkInfoHelper(this.telephonyManager, this.connectivityManager,this.context);

		checkWifiMode();
		
		this.secure = secure;
		if(isPort6070){
			this.port = 6070;
		}else{
			this.port = 6020;
		}
		
		this.deviceId = DeviceUuid.getUuid(context);

		this.activeNetworkType = networkChecker.getNetworkType();
		
		this.initRecognizers();
		
		this.rateIndex = rateIndex;
		this.bandIndex = bandIndex;
		this.qualityIndex = qualityIndex;
		this.complexityIndex = complexityIndex;

		// Uses the arguments, not the fields, and mode is still 0, so the segment bit is always
		// clear at this point.
		buildParams(rateIndex,bandIndex,qualityIndex,complexityIndex,this.lowLatency,this.mode);
		
		this.sequenceText = Integer.toString(modeType, 10);
		this.userId = userId;
		
		this.timestamp = String.valueOf(System.currentTimeMillis());

		this.extraParamA = Integer.toString(extraA,10);
		this.extraParamB = Integer.toString(extraB,10);
		
		this.bufferedLength = 0;
		
		this.chunkBuffer = new byte[3000];
		Arrays.fill(this.chunkBuffer,(byte)0);
		
		this.chunkIndex = 0;

		this.running = false;

		this.stateCode = 0;
		

		
		this.rawDeviceInfo = DeviceInfo.buildQueryString(this.context, this.telephonyManager, this.connectivityManager);

		this.encryptor = EncryptIMEInterface.getInterface();


		// mode was set to 0 above and nothing has changed it, so narrowband is always true here.
		if(this.mode == 0){
			this.narrowband = true;
		}else{
			this.narrowband = false;
		}
		
		
		this.speexCodec = new SpeexIMEInterface();
		this.speexHandle = this.speexCodec.open(4, 0, 4, 1, this.speexWork);
		
		
	}
	
	
	/**
	 * 创建保存录音的文件
	 * */
	private int createAudioStoragePath(){
		// Returns -1 without touching the disk if the device id, timestamp or directory is
		// missing; otherwise the path is directory/deviceId_timestamp.spx.
		if(this.deviceId == null||this.deviceId.length()==0){
			return -1;
		}
		if(this.timestamp == null||this.timestamp.length()==0){
			return -1;
		}
		if(this.audioDirectory == null||this.audioDirectory.length()==0){
			return -1;
		}
		this.audioFilePath = this.audioDirectory+"/"+this.deviceId+"_"+this.timestamp+".spx";
		LogUtil.log("MainProcess # createAudioStoragePath():"+this.audioDirectory);
		FileOperator.createDirectory(this.audioDirectory,true,false);
		File file = new File(this.audioFilePath);
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			// Opening a FileOutputStream without append truncates any existing file of that name.
			this.audioOutput = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace(); 
			return -1;
		}
		if(this.audioOutput == null){
			return -1;
		}else{
			return 0;
		}
	}
	
	private void checkWifiMode(){
		// Only offline sessions on a connected network named "wifi" get wifiMode; online sessions
		// never do.
		if(!this.online){
			if(NetworkInfoHelper.isConnected(this.connectivityManager)){
				if(this.networkChecker.getNetworkName().equals("wifi")){
					this.wifiMode = true;
				}
			}
		}
	}
	
	/**
	 * Sends an empty 60-byte request tagged with -(lastSequenceNo+1), only when an upload index was
	 * reported and the session is online.
	 */
	private void sendRetryRequest(){
		if(this.lastSequenceNo > 0){
			byte[] buffer = new byte[60];
			Arrays.fill(buffer, (byte)0);
			if(this.online){
				// The zero-filled buffer is sent on its own thread instead of the pool, so it
				// still goes out if the pool is busy.
				VoiceUploadTask task = new VoiceUploadTask(this.deviceId,
						this.encodedParams,
						this.sequenceText,
						this.userId,
						this.timestamp,
						(-(lastSequenceNo+1)),
						60,
						extraParamA,
						extraParamB,
						buffer, 
						true,
						this,0);
				new Thread(task).start();
			}
		}
	}
	
	/**
	 * 一次识别的初始化动作，创建录音任务、编码线程和上传线程池
	 */
	private void initRecognizers(){
		recorder = new AudioRecordTask(this.sourceType,this.telephonyManager,this.lowLatency,this,this.connectivityManager,this.context,this.online,this.baseLimit);
		
		
		// mode is 0 when the constructor calls this, so the real sample rate reported to
		// CoreControl is 8000 there.
		if(this.mode == 0){
			this.coreControl.setRealSampleRate(8000);
		}
		

		this.processor = new EncodeThread(this.mode,this,this.online);
		

		// A fresh pool is created each time, so startListening can rebuild it after release has
		// cleared the field.
		this.executor = Executors.newFixedThreadPool(8);

	}
	
	/**
	 * 释放资源
	 */
	private void release(){
		// speechEnded is set before the recorder is released, so a late audio message is marked as
		// the last one.
		if(recorder != null){
			this.setSpeechEnded();
			recorder.release();
			recorder = null;
		}
		if(processor != null){
			stopRecognition();
			processor = null;
		}
		if(this.executor != null){
			// Without wifi mode, pending uploads are interrupted at once; in wifi mode a separate
			// thread waits up to one second for them so the Looper thread is not blocked.
			if(!this.wifiMode){
				this.executor.shutdownNow();
				this.executor = null;
			}else{
				new Thread(){
					@Override
					public void run() {
						RecognitionSession.this.executor.shutdown();
						try {
							executor.awaitTermination(1, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						RecognitionSession.this.executor = null;
					}
				}.start();
			}
		}
		
		
		if(encryptor != null){
			encryptor.destroy();
		}
		if(this.coreControl.getRecognizingListener() != null){
			this.coreControl.setRecognizingListener(null);
		}
		
		// After this, encodeAudio sees a null codec, skips encoding and writes nothing.
		this.speexCodec.close(speexWork);
		this.speexWork = null;
		this.speexHandle = 0;
		this.speexCodec = null;
		
	}
	
	/**
	 * 开始监听用户语音过程
	 * 此时启动录音
	 */
	private void startListening(){	 
		// Rebuilds the recorder, encoder and pool if a previous release cleared any of them.
		if(recorder == null||processor == null||this.executor == null){
			initRecognizers();
		}
		startThreads();
		// Clears the shared encoded stream and the copy in CommonUtils so a new session does not
		// carry over earlier audio.
		this.getCompressedStream().reset();
		CommonUtils.setCompressedAudioData(null);
		LogUtil.log("MainProcess # startListening(), reset compressedByteArrayOutputStream:"+this.getCompressedStream().size());
	}
	
	/**
	 * 停止监听用户语音过程
	 * 此时操作将会阻止未来的语音输入
	 */
	private void stopRecognition(){
		// Setting all four flags at once makes later audio buffers, chunks and results messages
		// no-ops.
		this.speechEnded = true;
		this.inputClosed = true;
		this.speechBegun = true;
		this.resultsEnabled = false;
		Handler encoderHandler = this.encoderHandler;
		if(encoderHandler != null){
			if(this.processor.isRunning()){
				// Drops queued frame messages (what 0) so the encoder receives no more audio, then
				// posts what 1 to it.
				encoderHandler.removeMessages(0);
				if(!encoderHandler.hasMessages(0)){
					encoderHandler.obtainMessage(1).sendToTarget();
				}
			} 
		} 
		
	}
	
	/**
	* 启动录音线程和编码线程
	*/
	private void startThreads(){
		(new Thread(recorder)).start();
		(new Thread(processor)).start();
	}
	

	private void startRecognition(){
		startListening();
		// Online sessions first send an empty request with index 0 and length 0 on its own thread.
		if(this.online){
			VoiceUploadTask task = new VoiceUploadTask(this.deviceId, 
					this.encodedParams, 
					this.sequenceText, 
					this.userId, 
					this.timestamp, 
					0,
					0,
					extraParamA,
					extraParamB,
					null,
					true,
					this,0);
			new Thread(task).start();
		}
	}
	
	private void notifyReadyForSpeech(){
		
		AudioUtil.requireAudioFocus();
		if(this.coreControl.getRecognizingListener() != null){
			this.coreControl.getRecognizingListener().onReadyForSpeech(null);
		}
		
		// If the file cannot be created, the path is cleared, so onEndOfSpeech later receives a
		// null path.
		if(this.saveAudio){
			if(createAudioStoragePath()<0){
				this.audioFilePath = null;
			}
		}
		
		
	}
	
	
	private void notifyBeginningOfSpeech(){
		if(this.coreControl.getRecognizingListener() != null){
			this.coreControl.getRecognizingListener().onBeginningOfSpeech();
		}
	}
	

	
	private void endSpeechInput(){
		this.resultsEnabled = false;
		// Pending results messages are removed so onResults cannot fire once input has ended by
		// this route.
		this.looperHandler.removeMessages(6);
		this.looperHandler.obtainMessage(8).sendToTarget();
	}

	
	/**
	 * 调用speex进行编码的跨语言接口
	 * @param audio 录音采集到的音频数据
	 * @return 编码是否成功
	 */
	private int encodeAudio(short[] audio){
		int ret;
		
		// Returns -1 for an empty frame; the caller then clears audioFilePath.
		if(audio == null||audio.length == 0){
			return -1;
		}

		byte[] encoded;
		int length=0;
		int destSize=0;
		
		// With a null codec, destSize and length stay 0, a zero-length array is written, and the
		// method returns 0.
		if(this.speexCodec != null){
			destSize = this.speexCodec.getDestSize(this.narrowband, audio.length, this.speexWork);
			if(destSize <= 0){
				return -1;
			}
		}
		
		encoded = new byte[destSize];
		if(this.speexCodec != null){
			length = this.speexCodec.encodeToRaw(audio, encoded, this.narrowband, this.speexWork);
			if(length <= 0){
				return -1;
			}
		}
		

		try {
		
			if(compressedStream != null ){
				compressedStream.write(encoded, 0, length);
			}
			
			if(this.saveAudio){
				if(this.audioOutput != null){
					this.audioOutput.write(encoded, 0, length);
				}
				// The file is closed on the first frame encoded after speechEnded becomes true, so
				// any later frames are not saved.
				if(this.speechEnded && this.audioOutput != null){
					this.audioOutput.flush();
					this.audioOutput.close();
					this.audioOutput = null;
				}
			}
			
			ret = 0;
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * 将音频数据按块切分并提交上传任务
	 * @param numberOfFrame 音频数据包序号，负数表示最后一包
	 * @param buffer 音频数据
	 */
	private synchronized void uploadAudioChunks(int numberOfFrame,byte[] buffer){
		// Worked example with chunkSize 1500, nothing buffered and 4000 bytes in: chunk 1 fills
		// chunkBuffer[0..1500) and is held back; chunk 2 fills [1500..3000) and both go out
		// together as index 1 with length 3000; the last 1000 bytes wait in pendingBuffer. Later
		// chunks each go out alone with index chunkIndex-1.
		int i = 0;
		
		boolean isCompleted = false;

		int bufferLength = 0;
		int uploadIndex = 0;
		byte[] data;
		
		

		if(this.inputClosed) return;
		
		while((this.bufferedLength + buffer.length - i) >= this.chunkSize ){
			this.chunkIndex ++;
			
			// Past the limit, the counter is undone and the method returns without keeping the
			// leftover bytes.
			if(this.chunkIndex > this.maxChunks){
				this.chunkIndex--;
				return;
			}
			
			// Reaching maxChunks turns a positive frame number negative, so this batch is treated
			// as the last one.
			if(this.chunkIndex == this.maxChunks && numberOfFrame > 0){
				numberOfFrame = -numberOfFrame;
			}
			
			// The session counts as completed only when this is the last packet and the remaining
			// bytes exactly fill the current chunk.
			if(numberOfFrame < 0 && ((this.bufferedLength + buffer.length - i) == this.chunkSize)){
				isCompleted=true;   
			}
			
			if(isCompleted == true) this.inputClosed = true;

			if(this.chunkIndex > 2){

				bufferLength = this.chunkSize;
				int tempChunkIndex = this.chunkIndex -1;
				data = new byte[bufferLength];

				System.arraycopy(pendingBuffer, 0, data, 0, this.bufferedLength);
				System.arraycopy(buffer, i, data, this.bufferedLength, bufferLength-this.bufferedLength);
				
				if(this.online){
					Runnable uploadTask = new VoiceUploadTask(this.deviceId, 
							this.encodedParams, 
							this.sequenceText, 
							this.userId, 
							this.timestamp, 
							isCompleted?-tempChunkIndex:tempChunkIndex,
							bufferLength,
							extraParamA,
							extraParamB,
							data,
							false,
							this,0);
					this.executor.execute(uploadTask);
				}
				
				// A completed final chunk is submitted a second time with the last argument 1.
				if(isCompleted == true && this.online){
					Runnable uploadTask = new VoiceUploadTask(this.deviceId, 
							this.encodedParams, 
							this.sequenceText, 
							this.userId, 
							this.timestamp, 
							isCompleted?-tempChunkIndex:tempChunkIndex,
							bufferLength,
							extraParamA,
							extraParamB,
							data,
							false,
							this,
							1);
					this.executor.execute(uploadTask);
				}

			}else{

				// At chunk 2, or when completed at chunk 1, the whole chunkBuffer prefix is sent
				// as index 1 with length chunkIndex*chunkSize.
				if(isCompleted == true||this.chunkIndex == 2){
					bufferLength = this.chunkIndex * this.chunkSize;
					uploadIndex = 1;
				}else{
					uploadIndex = 0;
				}
				
				System.arraycopy(pendingBuffer, 0, chunkBuffer, (this.chunkIndex-1) * this.chunkSize, this.bufferedLength);
				System.arraycopy(buffer, i,  chunkBuffer, (this.chunkIndex-1) * this.chunkSize + this.bufferedLength, this.chunkSize-this.bufferedLength);
				

				if(uploadIndex == 1){
					if(this.online){
						Runnable uploadTask = new VoiceUploadTask(this.deviceId, 
								this.encodedParams, 
								this.sequenceText, 
								this.userId, 
								this.timestamp, 
								isCompleted?-uploadIndex:uploadIndex,
								bufferLength,
								extraParamA,
								extraParamB,
								chunkBuffer,
								false,
								this,0);
						this.executor.execute(uploadTask);
					}
					
					if(isCompleted == true && this.online){
						Runnable uploadTask = new VoiceUploadTask(this.deviceId, 
								this.encodedParams, 
								this.sequenceText, 
								this.userId, 
								this.timestamp, 
								isCompleted?-uploadIndex:uploadIndex,
								bufferLength,
								extraParamA,
								extraParamB,
								chunkBuffer,
								false,
								this,1);
						this.executor.execute(uploadTask);
					}
				}
			}
			
			
			// The next read position moves by the number of new bytes this chunk used, which is
			// chunkSize minus what was already pending.
			i = i + this.chunkSize - this.bufferedLength;
			
			this.bufferedLength=0;
		}
		

		// Bytes that do not fill a chunk are appended to pendingBuffer for the next call.
		System.arraycopy(buffer, i, pendingBuffer, this.bufferedLength, buffer.length-i);
		this.bufferedLength = this.bufferedLength + buffer.length -i;
	
		if(this.bufferedLength == 0) return;
		
		// For the last packet the leftover is sent as a short final chunk with a negative index,
		// for example 800 leftover bytes at chunkIndex 1 go out as index -1 with length 800.
		if(numberOfFrame < 0){
			this.inputClosed = true;
			
			if(this.bufferedLength > this.chunkSize){
				this.bufferedLength = this.chunkSize;
			}
			
			int tempChunkIndex;
			
			if(this.chunkIndex <= this.maxChunks){
				this.chunkIndex++;
			}
			
			if(this.chunkIndex > 2){
				data = new byte[this.bufferedLength];
				System.arraycopy(pendingBuffer, 0, data, 0, this.bufferedLength);
				tempChunkIndex = this.chunkIndex - 1;
				bufferLength = this.bufferedLength;
			}else{
				// The leftover is appended after the chunks already in chunkBuffer, so a final
				// upload in the first two chunks still carries everything from the start.
				System.arraycopy(pendingBuffer, 0, chunkBuffer, (this.chunkIndex-1) * this.chunkSize, this.bufferedLength);
				data = chunkBuffer;
				tempChunkIndex = 1;
				bufferLength = (this.chunkIndex-1) * this.chunkSize +this.bufferedLength;
			}

			// Both final submissions carry the same data and differ only in the last argument, 0
			// then 1.
			if(this.online){
				executor.execute(new VoiceUploadTask(this.deviceId, 
						this.encodedParams, 
						this.sequenceText, 
						this.userId, 
						this.timestamp, 
						-tempChunkIndex,
						bufferLength,
						extraParamA,
						extraParamB,
						data,
						false,
						this,0));
				executor.execute(new VoiceUploadTask(this.deviceId, 
						this.encodedParams, 
						this.sequenceText, 
						this.userId, 
						this.timestamp, 
						-tempChunkIndex,
						bufferLength,
						extraParamA,
						extraParamB,
						data,
						false,
						this,1));
			}
			
			this.bufferedLength=0;
		}
	}
	
	/**
	 * 实时调用回调方法
	 */
	private void handleAudioBuffer(int numberOfFrame,short[] buffer){
		// The first buffer after speechEnded sets speechBegun, so message 4 drops any buffer that
		// follows it.
		if(this.speechEnded){
			this.speechBegun = true;
		}
		if(this.coreControl.getRecognizingListener() != null){
			this.coreControl.getRecognizingListener().onBufferReceived(buffer);
			this.coreControl.getRecognizingListener().onRmsChanged(computeRMS(buffer));
		}
		
		if(this.encoderHandler != null){

			if(this.processor.isRunning()){
				Message msg = this.encoderHandler.obtainMessage(0);
				// After speechEnded a positive frame number is negated to mark the last frame,
				// e.g. frame 12 is sent as -12; non-positive values pass unchanged.
				msg.arg1 = (numberOfFrame<=0||!speechEnded)?numberOfFrame:-numberOfFrame;
				msg.obj = buffer;
				msg.sendToTarget();
			} 
		}
		
		if(encodeAudio(buffer)<0){
			this.audioFilePath = null;
		}

	}
	
	
	private void dispatchMessage(Message msg){
		
		// Messages that arrive after message 8 has cleared running are ignored.
		if(!running){
			return;
		}

		switch (msg.what){
		case 0:
			startRecognition();
			break;
		case 1:
			notifyReadyForSpeech();
			break;
		case 2:
			notifyBeginningOfSpeech();
			break;
		case 3:
			endSpeechInput();
			break;
		case 4:
			if(!this.speechBegun&&!this.inputClosed){
				if(msg.obj!=null){
					handleAudioBuffer(msg.arg1,(short[])msg.obj);
				}
			}
			break;
		case 5:
			if(this.inputClosed) return;
			byte[] data = (byte[])msg.obj;
			if(data == null) return;
			// With the default 3000-byte chunks, online and offline-wifi uploads both go through
			// uploadAudioChunksWifi.
			if(this.chunkSize == 3000){
				uploadAudioChunksWifi(msg.arg1,data);
			}else{
				uploadAudioChunks(msg.arg1,data);
			}
			break;
		case 6:
			// Results are delivered only while resultsEnabled, which run() sets and
			// stopRecognition and endSpeechInput clear.
			if(!this.resultsEnabled) break;
			notifyResults((List<List<String>>)msg.obj);
			break;
		case 7:
			handleError(msg.arg1);
			break;
		case 8:
			this.running = false;
			this.release();
			// Quitting the Looper makes Looper.loop() in run() return and ends the session thread.
			Looper.myLooper().quit();
			break;
		case 9:
			notifyPartResults((List<List<String>>)msg.obj);
			break;
		case 10:
			handleQuit(msg.arg1);
			break;
		}
	}
	

	private void notifyResults(List<List<String>> results){
		if(this.coreControl.getRecognizingListener()!=null){
			this.coreControl.getRecognizingListener().onResults(results);
		}
		this.looperHandler.obtainMessage(8).sendToTarget();
		
	}
	

	/**
	 * Each sample's absolute value is clipped to 20000; below 200 it maps to 2.5e-5*x² (100 gives
	 * 0.25, 200 gives 1.0), otherwise to ln(1.1123x-219.7438) (200 gives about 0.999). The mean is
	 * then scaled so that a mean of the 20000 value becomes 20. An empty array gives NaN.
	 */
	private float computeRMS(short[] data){
		double quadraticScale = 2.5E-05D;
		double levelScale = 20D / Math.log(20000D * 1.1123D + -219.7438D);
		double sourceRMS = 0.0D;
		
		for(int i=0; i< data.length;i++){
			double tmp = Math.abs(data[i]);
			if(tmp > 20000D){
				tmp = 20000D;
			}
			if(tmp<200D){
				tmp = quadraticScale * tmp * tmp;
			}else{
				tmp = Math.log(tmp * 1.1123D + -219.7438D);
			}
			sourceRMS += tmp;
		}
		sourceRMS /= data.length;
		sourceRMS *= levelScale;
		return (float)sourceRMS;
	}
	
	/**
	 * Every chunk is copied into its own array and sent with index chunkIndex, allowing at most
	 * maxChunks-1 chunks. Online sessions use VoiceUploadTask; offline wifi sessions use
	 * UploadTask on the chosen port.
	 */
	private synchronized void uploadAudioChunksWifi(int numberOfFrame,byte[] buffer){
		int i = 0;
		
		byte[] data;
		boolean isCompleted = false;
		if(this.inputClosed) return;
		
		while((this.bufferedLength + buffer.length - i) >= this.chunkSize ){
			this.chunkIndex ++;
			
			if((this.chunkIndex ) > this.maxChunks-1){
				this.chunkIndex--;
				return;
			}
			
			if((this.chunkIndex) == (this.maxChunks-1) && numberOfFrame > 0){
				numberOfFrame = -numberOfFrame;
			}
			
			if(numberOfFrame < 0 && ((this.bufferedLength + buffer.length - i) == this.chunkSize)){
				isCompleted=true;
			}
			
			if(isCompleted == true) this.inputClosed = true;

			data = new byte[this.chunkSize];
			System.arraycopy(pendingBuffer, 0, data, 0, this.bufferedLength);
			System.arraycopy(buffer, i, data, this.bufferedLength, this.chunkSize-this.bufferedLength);
				
			if(this.online){
				Runnable uploadTask = new VoiceUploadTask(this.deviceId, 
						this.encodedParams, 
						this.sequenceText, 
						this.userId, 
						this.timestamp, 
						isCompleted?-this.chunkIndex:this.chunkIndex,
						this.chunkSize,
						extraParamA,
						extraParamB,
						data,
						false,
						this,0);
				this.executor.execute(uploadTask);
			}else if(this.wifiMode){
				// Example: with sendCounter 2 and chunkIndex 3, the counter rises to 3 and is then
				// set to 3; at 30 it becomes -30, and on completion -chunkIndex, after which the
				// range check blocks further offline sends.
				if(sendCounter>=0&&sendCounter<30){
					this.sendCounter++;
					if(isCompleted){
						this.sendCounter = -this.chunkIndex;
					}else{
						if(this.sendCounter==30){
							this.sendCounter = -30;
						}else{
							this.sendCounter = this.chunkIndex;
						}
					}
					executor.execute(new UploadTask(this.deviceId,this.timestamp,sendCounter,this.chunkSize,data,this.port));
				}
			}
				
			if(isCompleted == true && this.online){
				Runnable uploadTask = new VoiceUploadTask(this.deviceId, 
						this.encodedParams, 
						this.sequenceText, 
						this.userId, 
						this.timestamp, 
						isCompleted?-this.chunkIndex:this.chunkIndex,
						this.chunkSize,
						extraParamA,
						extraParamB,
						data,
						false,
						this,1);
				this.executor.execute(uploadTask);
			}

			
			
			i = i + this.chunkSize - this.bufferedLength;
			
			this.bufferedLength=0;
		}
		

		System.arraycopy(buffer, i, pendingBuffer, this.bufferedLength, buffer.length-i);
		this.bufferedLength = this.bufferedLength + buffer.length -i;
	
		if(this.bufferedLength == 0) return;
		
		if(numberOfFrame < 0){
			this.inputClosed = true;
			
			if(this.bufferedLength > this.chunkSize){
				this.bufferedLength = this.chunkSize;
			}
			
			data = new byte[this.bufferedLength];
			System.arraycopy(pendingBuffer, 0, data, 0, this.bufferedLength);
			
			// The final short chunk takes the next index unless the limit is already reached, and
			// is sent with the negated index.
			if((this.chunkIndex) <= (this.maxChunks-1)){
				this.chunkIndex++;
			}
			
	
			if(this.online){
				executor.execute(new VoiceUploadTask(this.deviceId, 
						this.encodedParams, 
						this.sequenceText, 
						this.userId, 
						this.timestamp, 
						-this.chunkIndex,
						this.bufferedLength,
						extraParamA,
						extraParamB,
						data,
						false,
						this,
						0));
				executor.execute(new VoiceUploadTask(this.deviceId, 
						this.encodedParams, 
						this.sequenceText, 
						this.userId, 
						this.timestamp, 
						-this.chunkIndex,
						this.bufferedLength,
						extraParamA,
						extraParamB,
						data,
						false,
						this,
						1));
			}else if(this.wifiMode){
				if(this.sendCounter>=0&&this.sendCounter<30){
					this.sendCounter = -this.chunkIndex;
					executor.execute(new UploadTask(this.deviceId,this.timestamp,this.sendCounter,this.bufferedLength,data,this.port));
				}
			}
			
			this.bufferedLength=0;
		}
	}
	
	private void notifyPartResults(List<List<String>> results){
		if(this.coreControl.getRecognizingListener()!=null){
			this.coreControl.getRecognizingListener().onPartResults(results);
		}
	}
	

	private void handleError(int error){
		// A timeout (error 6) with retry enabled triggers a retry request instead of reporting an
		// error or ending the session, when online uploads went out but not yet the last one.
		if(this.retryOnTimeout && error == CoreControl.ERROR_SPEECH_TIMEOUT && this.lastSequenceNo > 0 && this.online){
			sendRetryRequest();
			return;
		}
		// Recording is finished first, so listeners see onEndOfSpeech before onError.
		if(!this.speechEnded){
			finishRecording();
		}
		if(this.coreControl.getRecognizingListener() != null){
			this.coreControl.getRecognizingListener().onError(error);
		}
		this.looperHandler.obtainMessage(8).sendToTarget();
	}
	
	private void handleQuit(int error){
		if(this.coreControl.getRecognizingListener() != null){
			this.coreControl.getRecognizingListener().onQuitQuietly(error);
		}
		this.looperHandler.obtainMessage(8).sendToTarget();
	}
	

	public int getActiveNetworkType(){
		return this.activeNetworkType;
	}
	

	/**
	 * The single stream is created lazily under the class lock and shared by every session.
	 */
	public ByteArrayOutputStream getCompressedStream(){
		if(compressedStream == null){
			synchronized (RecognitionSession.class) {
				if(compressedStream == null){
					compressedStream = new ByteArrayOutputStream();
				}
			}
		}
		return compressedStream;
	}
	
	public String getPackageName(){
		return this.packageName;
	}
	

	public void setStateCode(int state){
		this.stateCode = state;
	}
	
	/**
	 * Example: rate 1, band 2, real time, segment 0, quality 2, complexity 3 gives 16384+1024+16+3
	 * = 17427. Values are not masked, so complexity must stay below 8, quality below 4 and
	 * segmentType below 2, or the fields overlap.
	 */
	public void buildParams(int rateIndex, int bandIndex, int qualityIndex, int complexityIndex, boolean useRealTime, int segmentType){
		int latencyFlag;
		 
		if(useRealTime){
			latencyFlag = 0;
		}else{
			latencyFlag = 1;
		}
		
		this.encodedParams = Integer.toString(rateIndex<<14 | bandIndex<<9 | latencyFlag<<6 | segmentType<<5 | qualityIndex<<3 | complexityIndex<<0,10);
		
	}
	
	public void setEncoderHandler(Handler handler){
		this.encoderHandler = handler;
	}
	
	public void setNetworkType(String networkType){
		this.networkType = networkType;
	}
	
	public void setPartResultsSent(boolean partResultsSent){
		this.partResultsSent = partResultsSent;
	}
	
	public int getFrameCount(){
		return this.baseFrames;
	}
	
	/**
	 * Network class 0 gives 8000, class 2 or 3 gives 9000, and any other value gives 10000.
	 */
	public void setTimeout(int networkClass){
		switch(networkClass){
		 case 0:
			 this.timeout = 8000;
			 break;
		 case 2:
		 case 3:
			 this.timeout = 9000;
			 break;
		 default:
			 this.timeout  = 10000;
		}
	}
	
	public void setRetryOnTimeout(boolean retryOnTimeout){
		this.retryOnTimeout = retryOnTimeout;
	}
	
	public int getStateCode(){
		return this.stateCode;
	}
	
	public void setNextSegment(int nextSegment){
		this.nextSegment = nextSegment;
	}
	
	public String getNetworkType(){
		return this.networkType;
	}
	
	public void setSegmentCount(int segmentCount){
		this.segmentCount = segmentCount;
	}
	
	public int getTimeout(){
		return this.timeout;
	}

	
	/**
	 * Keeps the highest positive index reported; a negative index replaces the value and sticks, as
	 * later reports are only taken while lastSequenceNo is not negative.
	 */
	public synchronized void reportSequenceNo(int requestIndex){
		// Example: reports of 2, 5 and 3 leave 5; a later -5 replaces it, and a report of 7 after
		// that is ignored.
		if(requestIndex > 0){
			if(this.lastSequenceNo >=0 && this.lastSequenceNo < requestIndex) {
				this.lastSequenceNo = requestIndex;
			}
		}else if(requestIndex < 0){
			if( this.lastSequenceNo >= 0 ) {
				this.lastSequenceNo = requestIndex;
			}
		}
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}
	
	public boolean isSecure(){
		return this.secure;
	}
	
	public void setStopFlag(int stopFlag){
		this.stopFlag = stopFlag;
	}
	
	public ResultParser[] getSegments(){
		return this.segments;
	}
	
	/**
	 * Sized by maxChunks at the time of the call, so a later widenWifiFrames does not resize the
	 * array.
	 */
	public void initSegments(){
		segments =  new ResultParser[maxChunks];
		for(int i = 0; i < maxChunks; i++){
			segments[i] = new ResultParser(maxChunks);
		}
	}
	
	public int getNextSegment(){
		return this.nextSegment;
	}
	
	public boolean isPartResultsSent(){
		return this.partResultsSent;
	}
	
	public int getSegmentCount(){
		return this.segmentCount;
	}
	
	public int getPort(){
		return this.port;
	}
	
	public Handler getMainHandler(){
		return this.looperHandler;
	}
	
	public boolean isRunning(){
		return this.running;
	}
	
	public void setSpeechEnded(){
		this.speechEnded = true;
	}
	
	
	public void finishRecording(){
		
		// Runs its notification part only once; later calls only close the file.
		if(!this.speechEnded){
			this.speechEnded = true;
			ByteArrayOutputStream stream = getCompressedStream();
			byte[] buffer = null;
			// The encoded audio is copied out before listeners are told, so onEndOfSpeech(byte[])
			// gets null when nothing was encoded.
			if(stream!=null&&stream.size()>0){
				buffer = stream.toByteArray();
				CommonUtils.setCompressedAudioData(buffer);
			}
			// In wifi mode, while the final offline chunk has not yet been marked, the calling
			// thread waits 200 ms before notifying.
			if(this.wifiMode){
				if(this.sendCounter>=0){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} 

			AudioUtil.abandonAduioFocus();
			
			if(this.coreControl.getRecognizingListener() != null){
				// Listeners get two calls: the saved file path (null if saving is off or failed)
				// and the encoded bytes.
				this.coreControl.getRecognizingListener().onEndOfSpeech(audioFilePath);
				this.coreControl.getRecognizingListener().onEndOfSpeech(buffer);
			}
		}
		
		if(!this.keepFileOpen){
			if(this.audioOutput != null){
				try {
					this.audioOutput.flush();
					this.audioOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.audioOutput = null;
			}
		}
	}
	
	public boolean isSpeechEnded(){
		return this.speechEnded;
	}
	
	public String getEncryptedText(){
		return this.encodedText;
	}

	
	@Override
	public void run() {

		this.resultsEnabled = true;

		this.running = true;

		// The handler must be handed to the recorder and encoder before message 0, whose handler
		// starts their threads.
		Looper.prepare();
		looperHandler = new Handler(Looper.myLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					// Exceptions are caught here so a failing message does not end the Looper.
					RecognitionSession.this.dispatchMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		this.coreControl.setMainProcessHandler(looperHandler);

		this.recorder.setHandler(looperHandler);
    	this.processor.setCallbackHandler(looperHandler);
    	this.looperHandler.obtainMessage(0).sendToTarget();

		Looper.loop();
	}


	public void encryptDeviceInfo(){
		// Appends a random id to the device query string built in the constructor, encrypts its
		// default-charset bytes into encryptBuffer and keeps the first encryptedByteLength
		// characters for getEncryptedText.
		String deviceInfo = DeviceInfo.appendRandomId(this.rawDeviceInfo);
		byte[] rawData = deviceInfo.getBytes();

		int encryptedByteLength = this.encryptor.encryptSource(rawData, this.encryptBuffer);
		this.encodedText = new String(this.encryptBuffer).substring(0, encryptedByteLength);
		
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	
	public String getTimestamp(){
		return this.timestamp;
	}
	
	public int getMaxChunks(){
		return this.maxChunks;
	}

	public void widenWifiFrames(){
		// networkType must be set through setNetworkType first; on wifi, baseFrames 30 gives
		// maxChunks 59.
		if(networkType.equals("wifi")){
			maxChunks = baseFrames * 2 - 1;
		}
	}

	public void useSmallChunks(){
		// Call resetPendingBuffer afterwards so pendingBuffer matches the new 1500-byte chunk
		// size.
		if(networkType.equals("wifi")){
			this.chunkSize = 1500;
		}
	}
	public void resetPendingBuffer(){
		this.pendingBuffer = new byte[this.chunkSize];
		Arrays.fill(this.pendingBuffer, (byte)0);
	}
	
	public int getStopFlag(){
		return this.stopFlag;
	}


}
