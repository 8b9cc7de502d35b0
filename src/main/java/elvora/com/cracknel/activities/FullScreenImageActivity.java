/*
 * Shows a swipeable full-screen gallery of UserImage items, opened at a given position. A
 * thumbnail bitmap from the intent is shown first. After a short delay it cross-fades into the
 * ViewPager, and pressing back swaps the thumbnail in again before the activity closes.
 */
package elvora.com.cracknel.activities;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.ImagesAdapter;
import elvora.com.cracknel.animations.SimpleAnimatorListener;
import elvora.com.cracknel.models.UserImage;

import java.util.ArrayList;

public class FullScreenImageActivity extends AbstractActivity {

    public static final String KEY_USER_IMAGES = "KEY_USER_IMAGES";
    public static final String KEY_STARTING_POSITION = "KEY_STARTING_POSITION";
    public static final String KEY_IMAGE_THUMB = "KEY_IMAGE_THUMB";

    private ImagesAdapter imagesAdapter;
    private UserImage userImage;
    private ViewPager vpImages = null;
    private ImageView ivThumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        // Retrieve arguments
        final Intent intent = getIntent();
        // The list goes straight to the adapter. If no position is supplied, the pager opens at
        // item 0.
        final ArrayList<UserImage> userImages = intent.getParcelableArrayListExtra(KEY_USER_IMAGES);
        final int startingPosition = intent.getIntExtra(KEY_STARTING_POSITION, 0);

        imagesAdapter = new ImagesAdapter(userImages);

        // The thumbnail is shown right away, so there is something on screen while the pager is
        // still fading in.
        Bitmap thumbnail = getIntent().getParcelableExtra(KEY_IMAGE_THUMB);

        vpImages = findViewById(R.id.vpImages);
        vpImages.setAdapter(imagesAdapter);
        vpImages.setCurrentItem(startingPosition);

        ivThumbnail = findViewById(R.id.ivThumbnail);
        ivThumbnail.setImageBitmap(thumbnail);

        // Start delayed animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivThumbnail.animate().alpha(0f).setDuration(400)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Once faded, the thumbnail is set to GONE so it no longer sits
                                // over the pager.
                                ivThumbnail.setVisibility(View.GONE);
                            }
                        }).start();
                vpImages.animate().alpha(1f).setDuration(400).start();
            }
        }, 200);

        setTitle(getString(R.string.gallery));
    }

    @Override
    protected void setUpToolbar() {
        super.setUpToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The fade-in is reversed instantly before finishing, so the thumbnail rather than the
        // pager is on screen as the activity closes.
        vpImages.setVisibility(View.GONE);
        ivThumbnail.setVisibility(View.VISIBLE);
        ivThumbnail.setAlpha(1f);
        super.onBackPressed();
    }

    @Override
    public int getToolbarId() {
        return R.id.mToolbar;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

}
