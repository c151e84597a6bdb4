/*
 * Wraps a caller-supplied popup view and a scaled corner image in one RelativeLayout. The
 * constructor reads the screen width once and derives scale from a 2048-pixel reference width.
 * createPopupView first builds the image, sized by that scale, then combines it with the popup:
 * the image sits at the left, the popup is shifted right, and the group is placed horizontally on
 * screen.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PopupLayoutBuilder {
    private Context context;
    private float scale;

    private static final int BASE_WIDTH = 2048;


    public PopupLayoutBuilder(Context context){
	this.context = context;
	// The float cast avoids integer division, which would make scale 0 on any screen narrower than
	// 2048; a 1080-pixel screen gives about 0.527, so a 200 by 300 bitmap becomes 105 by 158.
	this.scale = getScreenWidth() / (float) BASE_WIDTH;
    }


    // r 아이콘 불러와서 이미지뷰 생성
    private ImageView createCornerImage(){
	// 비트맵 불러오기
	Bitmap rImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.popup_r_us);

	// 레이아웃 파라미터 생성
	RelativeLayout.LayoutParams rImgParam = new RelativeLayout.LayoutParams(
		(int) (rImg.getWidth() * scale),
		(int) (rImg.getHeight() * scale)
	);
	rImgParam.addRule(RelativeLayout.CENTER_VERTICAL);

	ImageView rImgView = new ImageView(context);
	rImgView.setImageBitmap(rImg);
	rImgView.setLayoutParams(rImgParam);
	return rImgView;
    }


    @SuppressWarnings("deprecation")
    private int getScreenWidth() {
	Display display;
	DisplayMetrics metrics = new DisplayMetrics();
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	    display = context.getDisplay();
	    display.getRealMetrics(metrics);
	} else {
	    display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		    .getDefaultDisplay();
	    display.getMetrics(metrics);
	}
	Point size = new Point();
	display.getSize(size);
	return size.x;
    }


    private RelativeLayout combineViews(View popupView, ImageView rImgView) {
	// r 아이콘, 팝업창 조합
	RelativeLayout combineView = new RelativeLayout(context);

	// The popup must already carry RelativeLayout.LayoutParams; other params fail the cast, and
	// null params fail on the next line.
	RelativeLayout.LayoutParams popupViewParam = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
	RelativeLayout.LayoutParams rImgViewParam = (RelativeLayout.LayoutParams) rImgView.getLayoutParams();
	// Starting the popup 45 pixels before the image's right edge makes the two overlap by that
	// much.
	popupViewParam.leftMargin = rImgViewParam.width - 45;
	RelativeLayout.LayoutParams combineParam = new RelativeLayout.LayoutParams(
		popupViewParam.width + rImgViewParam.width,
		popupViewParam.height
	);
	// The group is placed 35 percent of the way into the free space: a 1080 screen and 800 width
	// give 280 times 0.35, or 98. A group wider than the screen gets a negative margin.
	combineParam.leftMargin = (int) ((getScreenWidth() - combineParam.width) * 0.35f);
	combineParam.addRule(RelativeLayout.CENTER_VERTICAL);

	combineView.addView(rImgView, rImgViewParam);
	combineView.addView(popupView, popupViewParam);
	combineView.setLayoutParams(combineParam);
	return combineView;
    }


    public View createPopupView(View view){
	// 최상위 레이아웃 생성
	ImageView rImgView = createCornerImage();
	RelativeLayout combinedPopupView = combineViews(view, rImgView);
	return combinedPopupView;
    }
}
