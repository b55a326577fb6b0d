/*
 * Paints the scanner overlay over the camera preview: a dimmed mask outside the framing rectangle
 * from CameraManager, then either a result bitmap or a thin border, candidate points, four corner
 * images and two hint lines. While no result bitmap is set, each draw schedules a redraw of the
 * frame area 100 ms later, keeping the overlay refreshing; drawViewfinder clears the bitmap and
 * redraws the whole view. Points from addPossibleResultPoint are swapped out on each draw, so each
 * set shows once solid and once faded.
 */
package com.pelnemex.phone.manager.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.common.ScreenUtil;
import com.pelnemex.phone.manager.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * 扫描二维码模块
 */
public final class ViewfinderView extends View {
	private final Paint paint;
	private final int maskColor;
	private final int resultMaskColor;
	private final int cornerColor;
	private final int frameTextColor;
	private final int pointColor;
	/**
	 * Points collected since the last draw; drawPossibleResultPoints swaps in an empty set each
	 * time it draws them.
	 */
	private Collection possibleResultPoints;
	/**
	 * The set drawn on the previous frame, or null when that frame had no points.
	 */
	private Collection lastPossibleResults;
	Context context;
	private Bitmap resultBitmap;
	/**
	 * This constructor is used when the class is built from an XML resource.
	 * 自定义控件一定要构造方法，不然都不能支持xml中使用
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultMaskColor = resources.getColor(R.color.result_view);
		cornerColor  = resources.getColor(R.color.viewfinder_laser);
		frameTextColor  = resources.getColor(R.color.frame_text_color);
		pointColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new HashSet<ResultPoint>(5);

	}
	
	@Override
	public void onDraw(Canvas canvas) {
		//调用CameraManager里的getFramingRect()得到扫描框的rect
		Rect frame = CameraManager.get().getFramingRect();
		
		//若没在CameraManager设过MGetFramingRect，则将不操作以后操作，返回
		if (frame == null) {
			// Nothing is drawn and no redraw is scheduled while the camera manager returns no
			// frame.
			return;
		}
		
		//得到扫描界面宽高，以画出四周黑暗区
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		// 画出扫描框外的效果，为了采用黑白过渡色，除了画矩形边框四周
		paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
		// The four bands cover everything outside the frame, with +1 counting right and bottom as
		// inside: on a 1080x1920 canvas with frame (240,600,840,1200) they are rows above 600,
		// columns left of 240 and from 841, and rows from 1201 down.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		
		//若result不为空，则按照result画
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(0xFF);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			//画出扫描框边框四周
			drawFrame(canvas, frame);
			//画出可能的点
			drawPossibleResultPoints(canvas, frame);
			//画出扫描框四周的蓝色矩形角
			drawCornerBitmaps(canvas, frame);
			//画出扫描框下方的两行提示文字
			drawHintText(canvas, frame);

			//每100ms重绘扫描框区域
			postInvalidateDelayed(100L, frame.left, frame.top, frame.right,
					frame.bottom);
		}
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Add point to possible result points
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	int scanPosition = -1;
    // 画出扫描框的边框四周
	private void drawFrame(Canvas canvas, Rect frame) {
		Paint linePaint = paint;
		linePaint.setColor(cornerColor);
		// 画线
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, linePaint);// 上边
		// Each edge is a 1 px band inside the frame bounds, so the border never overlaps the mask
		// drawn outside it.
		canvas.drawRect(frame.left, frame.top + 1,frame.left + 1, frame.bottom - 1, linePaint);// 左边
		canvas.drawRect(frame.right - 1, frame.top, frame.right,frame.bottom - 1 , linePaint);// 右边
		canvas.drawRect(frame.left, frame.bottom - 1,frame.right, frame.bottom, linePaint);// 下边
		
	}
	
	//画出扫面框下方文字提示
	private void drawHintText(Canvas canvas,  Rect frame){
		paint.setColor(frameTextColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		// The size comes from a string resource with any "sp" removed; if what remains does not
		// parse as a number, 16 is kept and the failure is logged.
		String s= context.getString(2131230811).replace("sp", "");
		//强转的时候，可能会出现异常
		Log.e("viewfinderview",s);
		int textSize=16;
		try{
			textSize=(int) Float.valueOf(s).floatValue();
		}catch(Exception ex){
			Logger.log(s+"不能强制转换为 int ");
		}
		// The size is scaled by screen density, and both lines are centred on half the screen
		// width; at density 3 they sit 150 and 240 px below the frame's bottom edge.
		paint.setTextSize(textSize*ScreenUtil.getDensity(getContext()));
		canvas.drawText(getResources().getString(R.string.my_qr_text1), ScreenUtil.getScreenWidth(getContext())/2.0F, frame.bottom+50*ScreenUtil.getDensity(getContext()), paint);
		canvas.drawText(getResources().getString(R.string.my_qr_text2), ScreenUtil.getScreenWidth(getContext())/2.0F, frame.bottom+80*ScreenUtil.getDensity(getContext()), paint);
	}
	
	//画出扫描框的上下左右角
	//frame是二维码图片的矩形，这个矩形是正方形
	private void drawCornerBitmaps(Canvas canvas, Rect frame){
		//定义四个图片的宽高和偏移距离,根据像素密度进行图片的适配
		int pictureWidth=(int) (30f*ScreenUtil.getDensity(getContext()));
		// Corners are 30 dp squares pushed 5 dp outward from the frame: at density 2 each is 60 px
		// and the top-left one starts at (left-10, top-10).
		int pictureHeight=(int) (30f*ScreenUtil.getDensity(getContext()));
		int pictureOffsetWidth=(int) (5f*ScreenUtil.getDensity(getContext()));
		int pictureOffsetHeight=(int) (5f*ScreenUtil.getDensity(getContext()));
		//左上
		Bitmap bitmapCorner = BitmapFactory.decodeResource(getResources(), R.drawable.top_left_blue);
		int h = bitmapCorner.getHeight() * frame.width()/bitmapCorner.getWidth();
		Bitmap bitmap = Bitmap.createScaledBitmap(bitmapCorner, pictureWidth, pictureHeight, false);
		canvas.drawBitmap(bitmap,(frame.left-pictureOffsetHeight),  (frame.top-pictureOffsetWidth), paint);
		//左下
		bitmapCorner = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_left_blue);
		h = bitmapCorner.getHeight() * frame.width()/bitmapCorner.getWidth();
		bitmap = Bitmap.createScaledBitmap(bitmapCorner, pictureWidth, pictureHeight, false);
		// The lower corners end 5 dp below the frame, so y is bottom plus the offset minus the
		// image height.
		canvas.drawBitmap(bitmap,(frame.left-pictureOffsetHeight),  (frame.bottom+pictureOffsetWidth - pictureHeight), paint);
		//右上
		bitmapCorner = BitmapFactory.decodeResource(getResources(), R.drawable.top_right_blue);
		h = bitmapCorner.getHeight() * frame.width()/bitmapCorner.getWidth();
		bitmap = Bitmap.createScaledBitmap(bitmapCorner, pictureWidth, pictureHeight, false);
		canvas.drawBitmap(bitmap,(frame.right+pictureOffsetHeight - pictureWidth),  (frame.top-pictureOffsetWidth), paint);
		//右下
		bitmapCorner = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_right_blue);
		h = bitmapCorner.getHeight() * frame.width()/bitmapCorner.getWidth();
		bitmap = Bitmap.createScaledBitmap(bitmapCorner, pictureWidth, pictureHeight, false);
		canvas.drawBitmap(bitmap,(frame.right+pictureOffsetHeight - pictureWidth), (frame.bottom+pictureOffsetWidth - pictureHeight), paint);
	}
	
	//若扫描到点了，则画出点
	private void drawPossibleResultPoints(Canvas canvas,  Rect frame){
		try{
		Collection<ResultPoint> currentPossible = possibleResultPoints;
		Collection<ResultPoint> currentLast = lastPossibleResults;
		
		if (currentPossible.isEmpty()) {
			// An empty set clears the faded set too, so once detection stops, points show on one
			// more draw and then disappear.
			lastPossibleResults = null;
		} else{
			// A fresh set is installed before drawing, so points added during this draw go to the
			// next frame.
			possibleResultPoints = new HashSet<ResultPoint>(5);
			lastPossibleResults = currentPossible;
			paint.setAlpha(0xFF);
			paint.setColor(pointColor);
			for (ResultPoint point : currentPossible) {
				// Point coordinates are relative to the frame, so its left and top are added.
				canvas.drawCircle(frame.left + point.getX(), frame.top+ point.getY(), 6.0f, paint);
			}
		}
		//上一次的点以半透明画出
		if (currentLast != null) {
			paint.setColor(pointColor);
			// Alpha is set after the colour because setColor replaces the alpha as well.
			paint.setAlpha(0x7F);
			for (ResultPoint point : currentLast) {
				canvas.drawCircle(frame.left + point.getX(), frame.top+ point.getY(),3.0f, paint);
			}
		}
		}catch(Exception ex){
			//忽略绘制时的异常
		}
	}
}
