/*
 * Shows a storage summary screen: device total, used and free space, sizes for music, pictures,
 * video and documents, and a remainder labelled other, with each tile opening a detail screen.
 * initViews fills in total and free at once on the main thread. registerObservers then posts
 * message 1 to contentHandler, which sets needRefresh and starts a thread that runs the
 * workerThread body. That body reads StorageInfo and StorageUtil and posts formatted strings as
 * messages 0 to 7 to mediaHandler, which writes them into the text views. onResume repeats the
 * load while needRefresh is still set.
 */
package com.pelnemex.phone.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.util.ShareUtils;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.StorageInfo;
import com.pelnemex.phone.manager.observer.MediaStoreObserver;
import com.pelnemex.assistant.util.StorageUtil;

import java.util.ArrayList;

public class FileManagerActivity extends Activity implements OnClickListener {

	private RelativeLayout backLayout;
	private TextView titleView;
	private LinearLayout internalStorageLayout;
	private LinearLayout sdStorageLayout;
	private LinearLayout scanSdCardLayout;
	private LinearLayout musicLayout;
	private LinearLayout videoLayout;
	private LinearLayout documentLayout;
	private LinearLayout pictureLayout;
	private LinearLayout largerFileLayout;
	private TextView usedStorageView;
	private TextView freeStorageView;

	TextView musicSizeView;
	TextView videoSizeView;
	TextView pictureSizeView;
	TextView documentSizeView;
	TextView largerFileSizeView;
	TextView scanSizeView;
	TextView sdSizeView;
	TextView internalSizeView;
	TextView sdStorageSizeView;
	TextView otherSizeView;
	TextView totalSizeView;
	StorageInfo storageInfo;

	/**
	 * Byte counts behind the used and free labels. formatTotalStorage and formatFreeStorage write
	 * totalBytes and freeBytes on the main thread, and the worker body writes them again from a
	 * background thread on each refresh.
	 */
	long usedBytes = 0;
	long totalBytes = 0;
	long freeBytes = 0;
	long externalBytes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_manage);

		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The handler must exist before registerObservers runs, because the observer is built
		// around it and the first message 1 is sent to it there; reversing these two calls would
		// pass a null handler.
		initHandler();
		registerObservers();
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(getResources().getString(R.string.storage_manage));
		backLayout = (RelativeLayout) findViewById(R.id.title_back_layout);
		backLayout.setOnClickListener(this);
		internalStorageLayout = (LinearLayout) findViewById(R.id.internal_storage_layout);
		internalStorageLayout.setOnClickListener(this);
		musicLayout = (LinearLayout) findViewById(R.id.music_layout);
		musicLayout.setOnClickListener(this);
		documentLayout = (LinearLayout) findViewById(R.id.document_layout);
		documentLayout.setOnClickListener(this);
		pictureLayout = (LinearLayout) findViewById(R.id.picture_layout);
		pictureLayout.setOnClickListener(this);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		videoLayout.setOnClickListener(this);
		largerFileLayout = (LinearLayout) findViewById(R.id.larger_file_layout);
		largerFileLayout.setOnClickListener(this);
		sdStorageLayout = (LinearLayout) findViewById(R.id.sd_storage_layout);
		sdStorageLayout.setOnClickListener(this);
		scanSdCardLayout = (LinearLayout) findViewById(R.id.scan_sdcard_layout);
		scanSdCardLayout.setOnClickListener(this);

		// Message 1, posted during registerObservers, is handled on the main thread only after
		// onCreate returns, so storageInfo and the size views below are assigned before any load
		// reads them.
		storageInfo = new StorageInfo();

		musicSizeView = (TextView) findViewById(R.id.music_size);
		documentSizeView = (TextView) findViewById(R.id.document_size);
		pictureSizeView = (TextView) findViewById(R.id.picture_size);
		videoSizeView = (TextView) findViewById(R.id.video_size);
		largerFileSizeView = (TextView) findViewById(R.id.larger_file_size);
		scanSizeView = (TextView) findViewById(R.id.scan_size);
		sdSizeView = (TextView) findViewById(R.id.sd_size);
		internalSizeView = (TextView) findViewById(R.id.internal_size);

		sdStorageSizeView = (TextView) findViewById(R.id.sd_storage_size);
		
		otherSizeView = (TextView) findViewById(R.id.other_size);
		totalSizeView = (TextView) findViewById(R.id.total_size);
		
		usedStorageView = (TextView) findViewById(R.id.used_storage);
		// formatTotalStorage stores totalBytes and formatFreeStorage stores freeBytes as side
		// effects, so both must run before usedBytes is derived below.
		usedStorageView.setText(String.format(getResources().getString(
				R.string.used_storage_text), formatTotalStorage()));
		freeStorageView = (TextView) findViewById(R.id.free_storage);
		freeStorageView.setText(String.format(getResources().getString(
				R.string.free_storage_text), formatFreeStorage()));
		// For example, total 32,000,000,000 and free 12,000,000,000 give usedBytes 20,000,000,000.
		usedBytes = totalBytes - freeBytes;
	}

	@Override
	public void onClick(View v) {
		// Each tile id opens its own screen, and the back bar finishes this activity; unknown ids
		// do nothing.
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.internal_storage_layout:
			startActivity(new Intent(FileManagerActivity.this,
					InternalStorageActivity.class));
			break;
		case R.id.music_layout:
			startActivity(new Intent(FileManagerActivity.this,
					MusicActivity.class));
			break;
		case R.id.document_layout:
			startActivity(new Intent(FileManagerActivity.this,
					DocumentActivity.class));
			break;
		case R.id.picture_layout:
			startActivity(new Intent(FileManagerActivity.this,
					PicMainActivity.class));
			break;
		case R.id.video_layout:
			startActivity(new Intent(FileManagerActivity.this,
					VideoActivity.class));
			break;
		case R.id.larger_file_layout:
			startActivity(new Intent(FileManagerActivity.this,
					LargerFileActivity.class));
			break;
		case R.id.scan_sdcard_layout:
			startActivity(new Intent(FileManagerActivity.this,
					ScanSDCardActivity.class));
			break;
		case R.id.sd_storage_layout:
			// The SD tile opens its screen only when ShareUtils.storagePaths holds a
			// "SECONDARY_STORAGE" key; otherwise a short toast is shown and nothing is started.
			if (ShareUtils.storagePaths.containsKey("SECONDARY_STORAGE")) {
				startActivity(new Intent(FileManagerActivity.this,
						SDStorageActivity.class));
			} else {
				Toast.makeText(this, R.string.sdstorage_already_remove,
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * 用于根据容量大小更改线条长度
	 * @param v	线条视图
	 * @param weight	线条权重值
	 */
	public void setLayoutWeight(View v, float weight) {
		// A width of 0 with a weight lets a horizontal LinearLayout parent split its spare width
		// by weight, so two bars with weights 3 and 1 get three quarters and one quarter.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		v.setLayoutParams(params);
	}

	/**
	 * 读取本机全部文档大小
	 */
	@SuppressLint("NewApi")
	final long getDocumentsSize() {
		// Sums the SIZE column of every MediaStore Files row on the external volume whose DATA
		// path ends in one of the listed extensions. The conditions are joined with or, so one
		// match is enough, and a null cursor or no matching rows gives 0.
		String[] columns = new String[] { MediaStore.Files.FileColumns.SIZE };
		String selection = " " + MediaStore.Files.FileColumns.DATA + " like '%.cbc'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.cbr'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.cbz'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.chm'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.djvu'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.doc'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.docx'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.epub'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.fb2'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.html'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.lit'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.lrf'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.mobi'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.odt'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.pdb'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.pdf'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.pml'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.ppt'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.pptx'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.prc'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.rb'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.rtf'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.snb'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.tcr'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.txt'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.xls'"
				+ " or " + MediaStore.Files.FileColumns.DATA + " like '%.xlsx' ";
		// No selection arguments are passed, so the extension patterns are part of the SQL text
		// itself.
		Cursor cur = getContentResolver().query(
				MediaStore.Files.getContentUri("external"), columns, selection,
				null, null);
		long size = 0;
		if (cur != null) {
			while (cur.moveToNext()) {
				size += cur.getLong(0);
			}
			cur.close();
		}
		return size;
	}

	/**
	 * 读取本机全部音乐大小
	 */
	public long getAudioSize() {
		// Adds the "_size" column over every audio row; for example, rows of 3,000,000 and
		// 5,000,000 bytes return 8,000,000, and a null cursor returns 0.
		String[] columns = new String[] { "_size" };
		Cursor c = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		long size = 0;
		if (c != null) {
			while (c.moveToNext()) 
				size += c.getLong(0);
			c.close();
		}
		return size;
	}

	/**
	 * 读取本机全部图片大小
	 */
	public long getImageSize() {
		// Same summing loop as getAudioSize, over the images table.
		String[] columns = new String[] { "_size" };
		Cursor c = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		long size = 0;
		if (c != null) {
			while (c.moveToNext()) 
				size += c.getLong(0);
			c.close();
		}
		return size;
	}

	/**
	 * 读取本机全部视频大小
	 */
	public long getVideoSize() {
		// Same summing loop as getAudioSize, over the video table.
		String[] columns = new String[] { "_size" };
		Cursor c = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		long size = 0;
		if (c != null) {
			while (c.moveToNext()) 
				size += c.getLong(0);
			c.close();
		}
		return size;
	}

	/**
	 * 读取内部存储和外部存储的总容量
	 */
	final long getTotalStorageSize() {
		// The total is the block count times the block size for the data partition, plus the same
		// product for primary external storage, added only while its state is MEDIA_MOUNTED. For
		// example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
		long totalStorageSize = 0L;
		StatFs dataStatFs = new StatFs(Environment.getDataDirectory()
				.getPath());
		long dataBlockSize = dataStatFs.getBlockSize();
		long dataBlockCount = dataStatFs.getBlockCount();
		totalStorageSize = dataBlockCount * dataBlockSize;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			StatFs externalStatFs = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			long externalBlockSize = externalStatFs.getBlockSize();
			long externalBlockCount = externalStatFs.getBlockCount();
			totalStorageSize += externalBlockCount * externalBlockSize;
		}
		return totalStorageSize;
	}

	private String formatTotalStorage() {
		// Index 0 of StorageUtil.getStorageSizes() is taken as total bytes and kept in totalBytes.
		// The comma-to-dot replace turns a label such as "1,5 GB" into "1.5 GB".
		totalBytes = StorageUtil.getStorageSizes()[0];

		return Formatter.formatFileSize(
				getBaseContext(), totalBytes).replace(",", ".");
	}

	private String formatFreeStorage() {
		// Index 1 is taken as free bytes and kept in freeBytes, which initViews uses to derive
		// usedBytes.
		freeBytes = StorageUtil.getStorageSizes()[1];

		return Formatter.formatFileSize(
				getBaseContext(), freeBytes).replace(",", ".");
	}

	private Handler contentHandler;
	private MediaStoreObserver filesObserver;

	@Override
	protected void onDestroy() {
		// After this call, media changes no longer reach contentHandler, so they start no more
		// loads once the activity is gone.
		getContentResolver().unregisterContentObserver(filesObserver);
		super.onDestroy();
	}

	private void initHandler() {
		// This handler is created on the main thread during onCreate, so its messages are handled
		// there. Each message 1 marks the data stale and starts its own background thread for the
		// load.
		contentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					needRefresh = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							initStorageValue();
						}
					}).start();
					break;

				default:
					break;
				}

			}
		};
	}

	@Override
	protected void onResume() {
		// needRefresh stays true from message 1 until mediaHandler receives message 7, so coming
		// back to this screen reloads in the background while that is still pending.
		if (needRefresh) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					initStorageValue();
				};
			}).start();
		}
		super.onResume();
	}

	boolean needRefresh = false;

	/**
	 * Writes the worker's strings into the views. As a field initializer it is bound to the looper
	 * of the thread that builds the activity. Codes: 0 SD size, 1 internal, 2 SD storage, 3 the
	 * four categories, 4 total, 5 used, 6 free, 7 other.
	 */
	Handler mediaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			switch (msg.what) {
			case 0:
				sdSizeView.setText(str);
				break;
			case 1:
				internalSizeView.setText(str);
				break;
			case 2:
				sdStorageSizeView.setText(str);
				break;
			case 3:
				// Message 3 carries four labels joined by "|" in the order music, picture, video,
				// document, which matches concatString in the worker body.
				String[] temp = str.split("\\|");
				musicSizeView.setText(temp[0]);
				pictureSizeView.setText(temp[1]);
				videoSizeView.setText(temp[2]);
				documentSizeView.setText(temp[3]);
				break;
			case 4:
				totalSizeView.setText(str);
				break;
			case 5:
				usedStorageView.setText(String.format(getResources().getString(
						R.string.used_storage_text), str));
				break;
			case 6:
				freeStorageView.setText(String.format(getResources().getString(
						R.string.free_storage_text), str));
				break;
			case 7:
				otherSizeView.setText(str);
				// Only message 7 clears needRefresh, and the worker sends it only when used bytes
				// differ from the summed file size.
				needRefresh = false;
			default:
				break;
			}
		}

	};

	/**
	 * initStorageValue calls run() on this object directly rather than start(), so this body
	 * executes on whichever thread calls initStorageValue, which is the thread started from
	 * contentHandler or onResume. Every result goes through mediaHandler, so the views are only
	 * touched on the main thread.
	 */
	Thread workerThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// The SD, internal and external sizes are each formatted and sent as soon as they are
			// read, so those labels update before the category sizes are read.
			String sdStorageSize = Formatter.formatFileSize(
					FileManagerActivity.this,
					storageInfo.getSdCardStorageSize()).replace(",", ".");
			Message msg = new Message();
			msg.what = 0;
			msg.obj = sdStorageSize;
			mediaHandler.sendMessage(msg);

			String internalStorageSize = Formatter.formatFileSize(
					FileManagerActivity.this,
					storageInfo.getInternalStorageSize()).replace(",", ".");
			msg = new Message();
			msg.what = 1;
			msg.obj = internalStorageSize;
			mediaHandler.sendMessage(msg);

			String sdcardStorageSize = Formatter.formatFileSize(
					FileManagerActivity.this,
					storageInfo.getExternalLinuxFileSize()).replace(",", ".");
			msg = new Message();
			msg.what = 2;
			msg.obj = sdcardStorageSize;
			mediaHandler.sendMessage(msg);

			// Read before the used figure so that the other label can be the difference between
			// used space and all counted files.
			long totalFileSize = storageInfo.getTotalFileSize();

			long audioSize = storageInfo.getAudioSize();
			String audioFileSize = Formatter.formatFileSize(
					FileManagerActivity.this, audioSize).replace(",", ".");

			long imageSize = storageInfo.getImageSize();
			String imageFileSize = Formatter.formatFileSize(
					FileManagerActivity.this, imageSize).replace(",", ".");

			long videoSize = storageInfo.getVideoSize();
			String videoFileSize = Formatter.formatFileSize(
					FileManagerActivity.this, videoSize).replace(",", ".");

			long documentsSize = storageInfo.getDocumentsSize();
			long compactSize = storageInfo.getCompactSize();
			long androidSize = storageInfo.getAndroidSize();
			// The document label adds getCompactSize and getAndroidSize to getDocumentsSize; for
			// example, 2,000,000 + 5,000,000 + 3,000,000 bytes are formatted as one
			// 10,000,000-byte value.
			String documentFileSize = Formatter.formatFileSize(
					FileManagerActivity.this,
					documentsSize + compactSize + androidSize).replace(",", ".");

			String concatString = audioFileSize + "|" + imageFileSize + "|"
					+ videoFileSize + "|" + documentFileSize;
			msg = new Message();
			msg.what = 3;
			msg.obj = concatString;
			mediaHandler.sendMessage(msg);

			String totalStorageSize = Formatter.formatFileSize(
					FileManagerActivity.this,
					storageInfo.getTotalStorageSize()).replace(",", ".");
			msg = new Message();
			msg.what = 4;
			msg.obj = totalStorageSize;
			mediaHandler.sendMessage(msg);

			// This local copy shadows the field. The sizes are read again, so a refresh after
			// files changed shows the current used and free space.
			long[] sizes = StorageUtil.getStorageSizes();
			totalBytes = sizes[0];
			freeBytes = sizes[1];
			long usedBytes = totalBytes - freeBytes;
			String usedStorageSize = Formatter
					.formatFileSize(FileManagerActivity.this, usedBytes)
					.replace(",", ".");
			msg = new Message();
			msg.what = 5;
			msg.obj = usedStorageSize;
			mediaHandler.sendMessage(msg);

			String freeStorageSize = Formatter.formatFileSize(
					FileManagerActivity.this, freeBytes).replace(",", ".");
			msg = new Message();
			msg.what = 6;
			msg.obj = freeStorageSize;
			mediaHandler.sendMessage(msg);

			// Other is used minus totalFileSize: 20,000,000,000 used and 15,000,000,000 in files
			// show 5,000,000,000 bytes. When the two are equal, no message 7 is sent and the other
			// label keeps its earlier text.
			if (usedBytes != totalFileSize) {
				String otherSize = Formatter.formatFileSize(
						FileManagerActivity.this,
						usedBytes - totalFileSize).replace(",", ".");
				msg = new Message();
				msg.what = 7;
				msg.obj = otherSize;
				mediaHandler.sendMessage(msg);
			}
		}
	});

	ArrayList fileList = new ArrayList<>();

	/**
	 * Runs the whole load synchronously on the calling thread; both callers start a new Thread for
	 * it, so the MediaStore queries stay off the main thread.
	 */
	private void initStorageValue() {
		fileList.clear();
		workerThread.run();
	}

	@SuppressLint("NewApi")
	private void registerObservers() {
		ContentResolver resolver = this.getContentResolver();
		// Both the external and internal Files URIs are watched with descendants included, so
		// changes below either root reach contentHandler. onDestroy unregisters the observer.
		filesObserver = new MediaStoreObserver(contentHandler);
		resolver.registerContentObserver(
				MediaStore.Files.getContentUri("external"), true,
				filesObserver);
		resolver.registerContentObserver(
				MediaStore.Files.getContentUri("internal"), true,
				filesObserver);
		// The first load takes the same path as a media change, so the initial sizes are computed
		// on a thread started by contentHandler.
		contentHandler.sendEmptyMessage(1);
	}

}
