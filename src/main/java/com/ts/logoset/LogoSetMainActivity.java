/*
 * Lets the user pick a picture whose pixel size equals the screen size (read from system
 * properties) and hands that picture's bytes to AtcLogo.writelogo. In mode 0 a SearchImage scans
 * two resolution-specific system directories, and in mode 1 it scans each subdirectory of /storage
 * plus two fixed folders. Both scans run on a background thread and post message 2 to the handler,
 * which hides the loading view and refreshes the BootIconAdapter grid. Tapping an item and
 * confirming starts a worker thread that runs UpdateIco. UpdateIco converts the picture to a BMP
 * in TS_PICTURE_Dir when needed, then runs writeLogo, which calls readFileHead before
 * readFileRawData through the shared cur* fields and posts message 1 to show a toast.
 */
package com.ts.logoset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autochips.logo.AtcLogo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class LogoSetMainActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "LogoSetMainActivity";
	/**
	 * 0 selects the local system directories and 1 the storage-wide search; it is changed only by
	 * SetMode.
	 */
	private int mMode = 0;
	public static final String 			TS_CARD 				= "/storage/emulated/0";
	public static final String 			TS_DIR             	    = "/storage/emulated/0/Ts";
	/**
	 * Converted pictures are written here, and writeLogo always reads the logo back from this
	 * folder.
	 */
	public static final String 			TS_PICTURE_Dir         	= TS_DIR + "/" + "Picture"; 
	
	private Button 						mBtnAndroid				;
	private Button 						mBtnSearch				;
	private Button 						mBtnExit				;

	private ImageLoader 				mImageLoader			;
	
	public LayoutInflater				mLayoutInflater			;
	private GridView 					mGridView				;
	private BootIconAdapter 			mAdapter    			;
	private RelativeLayout 				mSearchingLayout		;
	private SettingNumInuptDlg			mDlg;		
	private int 						mScrW					;
	private int 						mScrH					;
	/**
	 * Set on the UI thread when an item is tapped and read later by the worker thread that runs
	 * UpdateIco.
	 */
	private int 						mPos					;
	private static int                  mFlag                   = 0;
	/**
	 * Bits per pixel of the output buffer: 24 / 8 gives 3 bytes per pixel in readFileRawData and
	 * getPixValue.
	 */
	private int 						bitCount            	= 24;	
	
	private int 						curPhotoIndex 			= -1;		
	private int 						setstatus 				= 0;
	public int 							mAndroidVersion;
	private boolean 					isSearching 			= false;
	/**
	 * onCreate appends the resolution, giving for example "/system/tsoem/logoset/1024x600".
	 */
	public 		 String 				TS_LOGO_DIR 			= "/system/tsoem/logoset/";
	public 		 String 				TS_LOGO_CUSTOM_DIR 		= "/system/tsoem/tslogo/";
	/**
	 * The cur* fields carry state from readFileHead to readFileRawData; curIndex is the bit
	 * position within a byte that getPixValue uses for 1- and 4-bit sources.
	 */
	private int 						curOffset;
	private byte[] 						curRawData;
	private int 						curW;
	private int 						curH;
	private int 						curBitCount;
	private byte[] 						curRGBquad;
	private int 						curIndex;
	private int 						curRawSize;
	/**
	 * Prefix used by SearchImage.search to filter files named "android_"; it stays empty when
	 * there is no intent.
	 */
	public String 						mImgName            = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_logo_set_main);

		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		mBtnAndroid = (Button)findViewById(R.id.btn_ico_android);
		mBtnAndroid.setOnClickListener(this);
		
		mBtnSearch = (Button)findViewById(R.id.btn_ico_search);
		mBtnSearch.setOnClickListener(this);
		
		mBtnExit = (Button)findViewById(R.id.btn_ico_exit);
		mBtnExit.setOnClickListener(this);		
		
        mLayoutInflater = LayoutInflater.from(this);
		mGridView = (GridView)findViewById(R.id.setting_boot_grid);
		mSearchingLayout = (RelativeLayout)findViewById(R.id.searching_layout);		
		
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mScrW = mDisplay.getWidth();
		mScrH = mDisplay.getHeight();

			// These properties replace the display size read just above; 1024x600 is used when
			// they are absent, and a width of 0 is reset to 1024 while a height of 0 is kept.
			mScrW  = SystemProperties.getInt("ro.forfan.hardware.width", 1024);
			mScrH = SystemProperties.getInt("ro.forfan.hardware.height", 600);
			if(mScrW == 0){
				Log.e(TAG, "No SystemProperties.getInt String!");				
				mScrW = 1024;
			}
			Log.d(TAG, "SystemProperties.getInt");

		Log.d(TAG, "scr Width = " + mScrW);
		Log.d(TAG, "scr Height = " + mScrH);
		// This runs once per activity instance, because the field initializer resets the path for
		// each new instance.
		TS_LOGO_DIR += mScrW + "x" + mScrH;
		Log.d(TAG, "dir = " + TS_LOGO_DIR);
		
		// The exit button is hidden on screens shorter than 600 pixels.
		if(mScrH < 600)
			mBtnExit.setVisibility(View.GONE);

		Intent intent = getIntent();
		if(intent != null)
		{
			// With the extra missing the version is 8, so mImgName becomes "android_8".
			mAndroidVersion = intent.getIntExtra("android_version", 8);
			mImgName = "android_" + mAndroidVersion;
			Log.d("lh", "mAndroidVersion = " + mAndroidVersion);
			Log.d("lh", "mImgName = " + mImgName);
		}		
		// Starts in mode 0, which builds the adapter and starts the local directory scan.
		SetMode(0);		
	}
	/**
	 * Shows a short custom toast at the bottom; the handler calls it on the main thread.
	 */
	private void showMessage(String str) {		
		LayoutInflater inflater = getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.mytoast, null);
		TextView message = (TextView) toastRoot.findViewById(R.id.message);
		message.setText(str);
		Toast toastStart = new Toast(LogoSetMainActivity.this);
		toastStart.setGravity(Gravity.BOTTOM, 0, 0);        
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(toastRoot);

		toastStart.show();
	}
	/**
	 * Builds a little-endian int from the first s bytes, with b[s-1] the most significant:
	 * {0x36,0,0,0} with s = 4 gives 54, and {0x18,0x00} with s = 2 gives 24. A top byte of 0x80 or
	 * more with s = 4 gives a negative result.
	 */
	public int b2i(byte[] b , int s) {
		int n = 0;
		for(int i=s-1; i >=0; i--) {
		    n <<= 8;
		    int temp = b[i] & 0xff;
		    n |= temp;
		}
		return n;
	}	
	/**
	 * Reads BMP header fields at fixed offsets: 10 is the pixel data offset, 18 the width, 22 the
	 * height and 28 the bits per pixel. The results in curOffset, curW, curH and curBitCount feed
	 * readFileRawData, so this must run first.
	 */
	private void readFileHead(RandomAccessFile inBuff) throws Exception{
		Log.d(TAG, "readFileHead()");
		byte[] off = new byte[4];
		inBuff.seek(10L);
		inBuff.read(off);
		curOffset = b2i(off, 4);
		
		inBuff.seek(18L);
		inBuff.read(off);
		curW = b2i(off, 4);
		Log.d(TAG, "curW ="+ curW);
		
		// No seek is needed because the height field at offset 22 follows the 4-byte width
		// directly.
		inBuff.read(off);
		curH = b2i(off, 4);
		Log.d(TAG, "curH ="+ curH);
		
		inBuff.seek(28L);
		inBuff.read(off);
		// Only the first two of the four bytes read form the 16-bit bit-count field.
		curBitCount = (short)b2i(off, 2);
		Log.d(TAG, "The picture's bit count = " + curBitCount);
		
		// A pixel offset other than 54 means bytes lie between the header and the pixels; up to
		// 16,777,216 bytes from offset 54 are read, and read stops at end of file.
		if(curOffset != 54){			
			curRGBquad = new byte[1*256*256*256];
			inBuff.seek(54L);
			inBuff.read(curRGBquad);		
		}
	}
	private void readFileRawData(RandomAccessFile inBuff) throws Exception{ 
		Log.d(TAG, "readFileRawData");
		int bt = curBitCount/8;
		int ct = bitCount/8;
		int k = (curW*bt+3)/4*4 - curW*bt;  //文件一行加0字节数
		int i = (mScrW*ct+3)/4*4 - mScrW*ct;//缓冲一行加0字节数
		int width = mScrW*ct+i;                          //缓冲一行字节数
		// The size follows the screen, not the file: with mScrW 1024 and ct 3 a row is 3072 bytes
		// with no padding, so 3072 * 600 + 54 = 1,843,254 bytes.
		curRawSize = width*mScrH + curOffset;
		curRawData = new byte[curRawSize];

		inBuff.seek(0);
		// The buffer starts at file offset 0, so it includes the header; any bytes past what read
		// returns stay zero.
		inBuff.read(curRawData);		
		Log.d(TAG, "readFileRawData end");
	}	
	/**
	 * The order matters: readFileHead sets curOffset and the other fields that readFileRawData
	 * needs to size its buffer.
	 */
	private void writeLogo(String inFile) {
		RandomAccessFile inBuff = null;
		try {
			Log.d(TAG, "writeLogo() path="+inFile);			
			File inf = new File(inFile);
			inBuff = new RandomAccessFile(inf,"r");
			
			readFileHead(inBuff);
			readFileRawData(inBuff);
			Log.d(TAG, "add for RGB not compress");
			
			Log.d(TAG, "----ThumbnailsWindwos writeLogo change img alpha to 0xff" );
			Log.d(TAG, "---Call writelogo size = "+ curRawSize);			
            // The whole buffer, header included, is passed from offset 0 with length curRawSize.
            AtcLogo.writelogo(curRawData, 0, curRawSize);
			Log.d(TAG, "write complete");
			setstatus = 0;				
			// Message 1 makes the handler show the updateok toast on the main thread; on an
			// exception the stack trace is printed and no toast is shown.
			handler.sendEmptyMessage(1);			
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				if (inBuff != null)
					inBuff.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	private byte[] getPixValue(byte[] inBuff,long index) throws Exception{		
		int ct = bitCount/8;
		byte[] pixleBuff = new byte[ct];	
		// The result is zero-filled, so a source depth whose inner switch has no case for ct
		// returns zeros; with bitCount 24 (ct = 3), only the 24-bit case has a case 3.
		switch(curBitCount){
		case 1:		
			byte[] buff1 = new byte[1];
			// Bit (7 - curIndex) of the byte picks palette entry 0 or 1; each entry is 4 bytes in
			// B, G, R, reserved order, so the address is 0 or 4.
			int address1 = (buff1[0]>>(7-curIndex)&0x01) * 4;
			switch(ct){
			case 2:
			  int[] buffInt2 = {
					  (int)(curRGBquad[address1+0]&0xFF), 
					  (int)(curRGBquad[address1+1]&0xFF), 
					  (int)(curRGBquad[address1+2]&0xFF)};
			  // Packs the palette colour into RGB565 with 5 red, 6 green and 5 blue bits: white
			  // (255,255,255) gives (31<<11)|(63<<5)|31 = 0xFFFF.
			  int temp2=(buffInt2[2]>>3)<<11|(buffInt2[1]>>2)<<5|(buffInt2[0]>>3)<<0;
			  byte[] off2 = i2b(temp2);
			  pixleBuff[0] = off2[0];
			  pixleBuff[1] = off2[1];
			  break;
			case 4:
			  pixleBuff[0] = curRGBquad[address1 + 0];
			  pixleBuff[1] = curRGBquad[address1 + 1];
			  pixleBuff[2] = curRGBquad[address1 + 2];
			  pixleBuff[3] = 0;
			  break;			  
			}		  	
			// Advances one bit per pixel and wraps after the eighth.
			curIndex = (curIndex + 1)%8;
			break;
		case 4:		
			byte[] buff4 = new byte[1];
			// curIndex 0 shifts by 4 and takes the high nibble; curIndex 4 shifts by 0 and takes
			// the low nibble.
			int address4 = (buff4[0]>>(4-curIndex)&0xF) * 4;
			if(address4!=60)
			{
				int test=1;
			}
			switch(ct){
			case 2:
			  int[] buffInt = {
					  (int)(curRGBquad[address4+0]&0xFF), 
					  (int)(curRGBquad[address4+1]&0xFF), 
					  (int)(curRGBquad[address4+2]&0xFF)};
			  int temp=(buffInt[2]>>3)<<11|(buffInt[1]>>2)<<5|(buffInt[0]>>3)<<0;
			  byte[] off = i2b(temp);
			  pixleBuff[0] = off[0];
			  pixleBuff[1] = off[1];
			  break;
			case 4:
			  pixleBuff[0] = curRGBquad[address4 + 0];
			  pixleBuff[1] = curRGBquad[address4 + 1];
			  pixleBuff[2] = curRGBquad[address4 + 2];
			  pixleBuff[3] = 0;
			  break;			  
			}		  	
			// Steps by 4, so curIndex alternates between 0 and 4 for successive pixels.
			curIndex = (curIndex + 4)%8;
			break;
		case 8:		
			byte[] buff8 = new byte[1];
			int address = b2i(buff8, 1) * 4;

			switch(ct){
			case 2:
			  int[] buffInt = {
					  (int)(curRGBquad[address+0]&0xFF), 
					  (int)(curRGBquad[address+1]&0xFF), 
					  (int)(curRGBquad[address+2]&0xFF)};
			  int temp=(buffInt[2]>>3)<<11|(buffInt[1]>>2)<<5|(buffInt[0]>>3)<<0;
			  byte[] off = i2b(temp);
			  pixleBuff[0] = off[0];
			  pixleBuff[1] = off[1];
			  break;
			case 4:
			  pixleBuff[0] = curRGBquad[address + 0];
			  pixleBuff[1] = curRGBquad[address + 1];
			  pixleBuff[2] = curRGBquad[address + 2];
			  pixleBuff[3] = 0;
			  break;			  
			}		  	
			break;
		case 16:
			byte[] buff16 = new byte[2];
			switch(ct){
			case 2:
			  pixleBuff[0] = buff16[0];
			  pixleBuff[1] = buff16[1];
			  break;
			case 4:
				int temp5 = b2i(buff16, 2);
				// Expands RGB565 to 8-bit channels and fills the low bits: 0xFFFF gives 0xFF,
				// 0xFF, 0xFF, and 0x0000 gives 0x07, 0x03, 0x07.
				pixleBuff[0] = (byte)((temp5 & 0x1f)<<3 | 7);
				pixleBuff[1] = (byte)((temp5 & 0x07e0)>>3 | 3);
				pixleBuff[2] = (byte)((temp5 & 0xf800)>>8 | 7);
			  	pixleBuff[3] = 0;
			  break;			  
			}		  	
			break;
			
		case 24:
			byte[] buff = {
					inBuff[(int)(0L+index)],
					inBuff[(int)(1L+index)], 
					inBuff[(int)(2L+index)]
					};
			switch(ct){
			case 2:
			  int[] buffInt = {(int)(buff[0]&0xFF), (int)(buff[1]&0xFF), (int)(buff[2]&0xFF)};
			  // The bytes are in B, G, R order: B=0xFF, G=0x80, R=0x00 gives 0 + (0x10<<5) + 0x1F
			  // = 0x21F, stored low byte first as 0x1F, 0x02.
			  int temp=((buffInt[2]>>3)<<11) + ((buffInt[1]>>3)<<5) + ((buffInt[0]>>3)<<0);
			  byte[] off = i2b(temp);
			  pixleBuff[0] = off[0];
			  pixleBuff[1] = off[1];
			  break;
			case 3:
			  pixleBuff[0] = buff[0];
			  pixleBuff[1] = buff[1];
			  pixleBuff[2] = buff[2];
			  break;
			case 4:
			  pixleBuff[0] = buff[0];
			  pixleBuff[1] = buff[1];
			  pixleBuff[2] = buff[2];
			  pixleBuff[3] = 0;
			  break;			  
			}			
			break;
		case 32:
			byte[] buff32 = new byte[4];
			switch(ct){
			case 2:
			  int[] buffInt2 = {
					  (int)(buff32[0]&0xFF), 
					  (int)(buff32[1]&0xFF), 
					  (int)(buff32[2]&0xFF)};
			  int temp2=(buffInt2[2]>>3)<<11|(buffInt2[1]>>2)<<5|(buffInt2[0]>>3)<<0;
			  byte[] off2 = i2b(temp2);
			  pixleBuff[0] = off2[0];
			  pixleBuff[1] = off2[1];
			  break;
			case 4:
			  pixleBuff[0] = buff32[0];
			  pixleBuff[1] = buff32[1];
			  pixleBuff[2] = buff32[2];
			  // Unlike the palette and 24-bit cases, the fourth source byte is copied instead of
			  // being set to 0.
			  pixleBuff[3] = buff32[3];
			  break;			  
			}			
			break;			
		}
		return pixleBuff;
	}
	/**
	 * Little-endian counterpart of b2i: 0x21F becomes {0x1F, 0x02, 0x00, 0x00}.
	 */
	public byte[] i2b(int num){
		byte[] result = new byte[4];
		result[3] =(byte)(num >>> 24);
		result[2] =(byte)(num >>> 16);
		result[1] =(byte)(num >>> 8);
		result[0] =(byte)(num );
		return result;
	}
	public Bitmap getBitmap(int vId)
	{
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), vId);
		return mBitmap;
	}
	/**
	 * Deletes any existing bitmap.bmp in Pictures, then writes the bitmap compressed as JPEG at
	 * quality 100 under that name.
	 */
	public void saveBitmap(Bitmap bm) {
		Log.e("SaveBitmap", "\ufffd\ufffd\ufffd\ufffd\u037c\u01ac");
		File f = new File("/storage/emulated/0/Pictures", "bitmap.bmp");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Log.i("SaveBitmap", "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Creates missing parent directories only when the target file does not exist yet, then copies
	 * in 8 KB chunks; the finally block closes the input stream as well.
	 */
	public void inputstreamtofile(InputStream ins, String path) {
		File file = new File(path);
		if (!file.exists()) {
			File dir = new File(file.getParent());
			if(!dir.exists()){
				dir.mkdirs();
			}
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on a worker thread. fileName keeps its leading "/". A picture outside TS_PICTURE_Dir,
	 * or one there that is not a .bmp, is first written there as a BMP, so the logo is always read
	 * from a BMP in TS_PICTURE_Dir.
	 */
	private void UpdateIco(int pos) {
		ImageLogo logo = new ImageLogo(this, mScrW, mScrH);    
		String fullPath = mAdapter.getSi().getPath(pos);
		// For example "/storage/emulated/0/a.png" gives "/a.png".
		String fileName = fullPath.substring(fullPath.lastIndexOf("/"));

		Bitmap bm = logo.getBitmapFromFile(fullPath, mScrW, mScrH);

		Log.d(TAG, "fileName = " + fileName);
		// "/storage/emulated/0/Ts/Picture/x.BMP" passes both tests after lowercasing and is used
		// as is; "/storage/emulated/0/x.bmp" lies elsewhere and is rewritten.
		if (!fullPath.equals(TS_PICTURE_Dir + fileName) || !fileName.toLowerCase().endsWith(".bmp"))
			ImageUtils.file2Bmp(bm, TS_PICTURE_Dir + fileName, mScrW, mScrH);
		writeLogo(TS_PICTURE_Dir + fileName);
	}	
	/**
	 * Each call replaces the adapter and, through SearchImage, starts a new scan.
	 */
	private void initLogo(final boolean bRes) {
		mAdapter = new BootIconAdapter(bRes);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The worker thread reads mPos when it runs, not a copy taken at this point.
				mPos = position;

				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(LogoSetMainActivity.this);
				dlgBuilder.setTitle(R.string.tip);
				dlgBuilder.setMessage(R.string.sure_to_update);
				dlgBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The image conversion and logo write run off the UI thread; the
							// result returns through handler message 1.
							new Thread(new Runnable(){
								@Override
								public void run() {
									UpdateIco(mPos);								
								}}).start();							
						}});
				dlgBuilder.setNegativeButton(R.string.cancel, null);
				dlgBuilder.show();		
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onTimer() {
	}

	void showLoading(boolean bShow)
	{
		if(mSearchingLayout != null)
		{
			if(bShow)
				mSearchingLayout.setVisibility(View.VISIBLE);
			else
				mSearchingLayout.setVisibility(View.GONE);
				
		}
	}
	
	/**
	 * The file list is empty until the scan thread finishes, because the thread fills a local list
	 * and assigns it to mFileList in one step before posting message 2.
	 */
	class SearchImage {
		private ArrayList<String> mFileList = new ArrayList<String>();
		private ArrayList<Drawable> mDaList = new ArrayList<Drawable>();
		ArrayList<String> mSearchPath = new ArrayList<String>();
		
		private final  String[] mImgExt = new String[]{"png", "bmp", "jpg", "jpeg"};
		private ImageLogo mLogo;
    	
		public SearchImage(final Context context, final int w, final int h, final boolean isLocal) {
			// isSearching is set here so that onClick can show the loading view again after a mode
			// switch while a scan is still running.
			isSearching = true;
			showLoading(isSearching);
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					ArrayList<String> list = new ArrayList<String>();

					mSearchPath.clear();

					// The storage scan adds each direct subdirectory of /storage; the local scan
					// adds the custom directory first, then the resolution directory.
					if(!isLocal)
					{
						searchFile("storage");
					}
					else
					{
						mSearchPath.add(TS_LOGO_CUSTOM_DIR);
						mSearchPath.add(TS_LOGO_DIR);
					}
					
					for (int i = 0; i < mSearchPath.size(); ++i)
					{
						search(mSearchPath.get(i), mImgExt, list);
					}
					mFileList = list;
					handler.sendEmptyMessage(2);
				}}).start();				
			mLogo = new ImageLogo(context, w, h);
		}
		/**
		 * Adds only the immediate subdirectories of "/" + className; the two fixed paths are added
		 * even when the listing returns null.
		 */
		private void searchFile(String className) {


			File[] files = new File("/" + className).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
				
						String fileName = file.getPath()+"/";
						mSearchPath.add(fileName);
						Log.d("search", fileName);
					}

				}
			}

 			mSearchPath.add("/storage/emulated/0");
			mSearchPath.add("/storage/emulated/0/Ts/Picture");		
    }					
		public int getNum() {
			return mFileList.size();
		} 
		/**
		 * Returns null for an index outside 0 to getNum() - 1, as getPath does.
		 */
		public Drawable getDrawable(int index) {
			if (index < 0 || index >= getNum())return null;
			return mLogo.getImg(mFileList.get(index));
		}
		public String getPath(int index) {
			if (index < 0 || index >= getNum())return null;
			return mFileList.get(index);
		}
		
		/**
		 * Returns true only when the BMP width and height equal the screen size and the bit count
		 * is 24; the height is read only after the width matches.
		 */
		private boolean getFileHead(String filename) throws Exception {
			Log.d(TAG, "getFileHead()");
			boolean ok = false;
			File inf = new File(filename);
			RandomAccessFile inBuff = new RandomAccessFile(inf, "r");
			byte[] off = new byte[4];
			inBuff.seek(10L);
			inBuff.read(off);
			b2i(off, 4);

			inBuff.seek(18L);
			inBuff.read(off);
			int curW = b2i(off, 4);
			Log.d(TAG, "curW =" + curW);
			if (mScrW == curW) {
				inBuff.read(off);
				int curH = b2i(off, 4);
				Log.d(TAG, "curH =" + curH);
				if (mScrH == curH) {

					inBuff.seek(28L);
					inBuff.read(off);
					int curBitCount = (short) b2i(off, 2);
					Log.d(TAG, "The picture's bit count = " + curBitCount);

					if (curBitCount == 24) {
						ok = true;
					}
				}
			}
			inBuff.close();
			return ok;
		}
		
		/**
		 * Scans a single directory level; subdirectories are not entered.
		 */
		private void search(String path, String[] ext, ArrayList<String> list)
		{
			if(path == null || ext == null || list ==null) return;
			
			File pathFile = new File(path);
			if(pathFile != null && pathFile.isDirectory())
			{			
				File[] listFile = pathFile.listFiles();	
				if(listFile != null)
				{
					for(int i = 0; i < listFile.length; ++i)
					{
					     if(!listFile[i].isDirectory())
						 {
							 String name = listFile[i].getAbsolutePath().toLowerCase();
							 
							 for(int j = 0; j < ext.length; ++j)
							 {
								if(name.endsWith(ext[j]))
								{									
									 name = listFile[i].getAbsolutePath();
									 try {
										// Files that cannot be decoded report a width of -1 and
										// are skipped, and a failure is only printed.
										if (checkWidthAndHeight(name)) {
											String fileNameStr = listFile[i].getName();
											// With mImgName "android_8", "android_8.bmp" and
											// "android_80.png" are kept and "android_9.bmp" is
											// dropped; names without the "android_" prefix are
											// kept whenever their size matches.
											if (fileNameStr.startsWith("android_")) {
												if (fileNameStr.startsWith(mImgName)) {
													Log.d("lh", "fileName = " + fileNameStr);
													list.add(name);
												} else {
													Log.d("lh", "not fileName = " + fileNameStr);
												}
											} else {
												list.add(name);
											}
										} 
									 }
									 catch (Exception e)
									 {
										 e.printStackTrace();												
									 }
									Log.i("SearchFile", name);
									// Stops at the first matching extension so that each file is
									// checked and added at most once.
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Created during activity construction, so handleMessage runs on the thread that built the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				LogoSetMainActivity.this.showMessage(getResources().getString(R.string.updateok));
				break;
			case 2:
				// A message from an earlier scan refreshes whichever adapter is current when it
				// arrives.
				isSearching = false;				
				showLoading(isSearching);
				if(mAdapter != null)
					mAdapter.update();
				break;
			}
			super.handleMessage(msg);
		}		
	};
	/**
	 * Caches one inflated view per position in mView; the cache is rebuilt whenever update finds
	 * items.
	 */
	public class BootIconAdapter extends BaseAdapter {
	    private int 				TOTAL_ITEM 	= 0;
	    private View[] 				mView     	;  
	    private SearchImage 		mSi         ;
	    private boolean 			mbRes       ;
	    /**
	     * The button dimensions size each grid cell and are also passed to SearchImage.
	     */
	    private int 				mW           = (int)getResources().getDimension(R.dimen.w_setting_boot_btn);
	    private int 				mH           = (int)getResources().getDimension(R.dimen.h_setting_boot_btn);
	    public BootIconAdapter(boolean bRes) {
	    	mbRes = bRes;
	     	if(mbRes){
				mSi = new SearchImage(LogoSetMainActivity.this, mW, mH, true);
				// The scan has only just started here, so the count is normally 0 and mView stays
				// null until update runs.
				TOTAL_ITEM = mSi.getNum();
				if(TOTAL_ITEM > 0)
					mView = new View[TOTAL_ITEM];
	     	}
	    	else {
				mSi = new SearchImage(LogoSetMainActivity.this, mW, mH, false);
				TOTAL_ITEM = mSi.getNum();
				if(TOTAL_ITEM > 0)
					mView = new View[TOTAL_ITEM];
	    	}
		}
	    /**
	     * When the count is 0, mView keeps its previous array, and the grid is still notified.
	     */
	    public void update(){
	    	if(mSi != null){
				TOTAL_ITEM = mSi.getNum();
				if(TOTAL_ITEM > 0)
					mView = new View[TOTAL_ITEM];
	    	 	notifyDataSetChanged();
	    	}
	    }
	    public boolean isRes() {
			return mbRes;
		}
	    public SearchImage getSi() {
			return mSi;
		}
	    @Override  
		public View getView(int position, View v, ViewGroup parent) { 		
	    	View ret = null;
	    	if(position < 0)
	    		ret = null;
	        else if(mView[position] == null)
	        {
	        	Log.e("getView", "index = " + position);
				ret = mLayoutInflater.inflate(R.layout.setting_item_booticon, null);
				ret.setLayoutParams(new AbsListView.LayoutParams(mW, mH));
				mView[position] = ret;
				
				ImageView iv = (ImageView)ret.findViewById(R.id.setting_boot_img);
				if(iv != null)
				{		
					mImageLoader.loadImage(mSi.getPath(position), iv);				
					// The placeholder drawable is set after the load request.
					iv.setImageResource(R.drawable.set_boot_rect_dn);
				}
	        }
	        else
	        {
	        	ret = mView[position];
	        }
	        return ret;
	      }		
		@Override
		public final int getCount() {
			return TOTAL_ITEM;
		}

		@Override
		public final Object getItem(int pos) {
			return null;
		}

		@Override
		public final long getItemId(int pos) {
			return pos;
		}
	}	
	/**
	 * Each call rebuilds the adapter and starts a new scan, so onClick calls it only when the mode
	 * actually changes.
	 */
	private void SetMode(int mode) {
		mBtnAndroid.setSelected(mode == 0);
		mBtnSearch.setSelected(mode == 1);
		mMode = mode;			
		this.initLogo(mMode == 0); 
	}	

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_ico_android:
			if(mMode != 0)
				SetMode(0);
			// Shows or hides the loading view according to whether a scan is running.
			showLoading(isSearching);
			break;
		case R.id.btn_ico_search:
			if(mMode != 1)
				SetMode(1);
			showLoading(isSearching);
			break;
		case R.id.btn_ico_exit:
			finish();
			break;
		}		
	}

	/**
	 * Decodes only the bounds, so no pixels are allocated; the match must be exact, so a 600x1024
	 * image is rejected on a 1024x600 screen.
	 */
	public boolean checkWidthAndHeight(String imgPath)
    {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            return mScrW == width && mScrH == height;
    }
	
}
