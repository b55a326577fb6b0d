/*
 * Draws a moving scan line on a transparent surface placed above other views, stepping it down the
 * camera framing rectangle and wrapping back to the top. A ScanLineThread receives this view and
 * its holder; surfaceCreated starts a new thread and surfaceDestroyed clears its running flag.
 * drawScanLine loads the frame and the scaled line bitmap on its first call.
 */
package com.pelnemex.phone.manager.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.zxing.camera.CameraManager;

public class ScanLineView extends SurfaceView implements SurfaceHolder.Callback {
    private ScanLineThread scanThread;
    Rect frame;
    int scanLineY = -1;
    private Bitmap scanLine;
    private SurfaceHolder holder;
    private Paint paint;

    public ScanLineView(Context context) {
        super(context);
        initView();
    }
    
    public ScanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView(){
        setZOrderOnTop(true);
        paint = new Paint();
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        scanThread = new ScanLineThread(this, holder);
    }
    
    private void loadScanLine(){
    	//调用CameraManager得到扫描视图框的rect
        frame = CameraManager.get().getFramingRect();
        //读取扫描线图片
        scanLine = BitmapFactory.decodeResource(getResources(), R.drawable.code_scan_line);
        //将扫描线改成和扫描框等宽
        int h = scanLine.getHeight() * frame.width()/scanLine.getWidth();
        // Height keeps the image's aspect ratio, multiplying before the integer division: a 600x20
        // image on a 300-wide frame becomes 300x10.
        scanLine = Bitmap.createScaledBitmap(scanLine, frame.width(), h, false);
       
    }
    
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        scanThread.running = true;
        // The thread built in initView is never started, so the first surface always gets a new
        // thread; a thread that has ended cannot be restarted and is replaced the same way.
        if (!scanThread.isAlive()) {
            scanThread.running = false;
            scanThread = new ScanLineThread(this, this.holder);
            scanThread.running = true;
            scanThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	scanThread.running = false;
        
    }
    
    final void drawScanLine(Canvas canvas){
    	//若frame和scanLine为空，就去读扫描框线和扫描线
    	if(frame == null || scanLine == null){
    		loadScanLine();
    	}
    	
    	
        //扫描框
    	canvas.clipRect(frame);
    	//scanLineY记录了扫描线的位置
        if(scanLineY == -1 || scanLineY > frame.bottom-30){
        	// The line moves 3 px per call and restarts at top+2 once below bottom-30: with a
        	// frame from 100 to 400 it goes 102, 105 … 369, 372, then back to 102.
        	scanLineY = frame.top+2;
        } else {
            scanLineY = scanLineY+3;
        }
        //画扫描线
        canvas.drawBitmap(scanLine, frame.left+1, scanLineY, paint);
    }
}
