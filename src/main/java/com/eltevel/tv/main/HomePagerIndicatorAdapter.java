/*
 * Supplies both the pages and the tab views of a home-screen pager from the shared tag list in
 * Youku.mHomeTags, wrapping positions by the list size. The pager side builds one fragment per
 * tag, chosen by the tag's id. The indicator side inflates one tab per position, caches its three
 * child views in a holder stored as the view's tag, and swaps between a focused and a plain image
 * on selection. getIndicatorView records the parent group, which setIndicatorFocused later widens
 * or narrows while fading the tab labels, but only when disableAnimation is false.
 */
package com.eltevel.tv.main;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.nineoldandroids.animation.ValueAnimator;
import com.eltevel.tv.Youku;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.HomeFirstTags.TagItem;
import com.youku.lib.R;

public class HomePagerIndicatorAdapter extends FragmentStatePagerAdapter implements ViewPageIndicator.ViewPagerIndicatorAdapter {

    /**
     * Starts true, so a first setIndicatorFocused(true) sees no change; it is only updated inside
     * the animation path.
     */
    private boolean mIndicatorFocused = true;
    /**
     * Parent of the most recent indicator view, replaced by each getIndicatorView call; while
     * null, setIndicatorFocused does nothing.
     */
    private ViewGroup mIndicatorChild;
    /**
     * Guards all of setIndicatorFocused; while true, focus changes neither animate nor update
     * mIndicatorFocused.
     */
    private boolean disableAnimation = true;
    private Context context;

    public HomePagerIndicatorAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public boolean isIndicatorFocused() {
        return mIndicatorFocused;
    }

    /**
     * The modulo wraps positions past the end, e.g. with 5 tags position 7 maps to tag 2; with an
     * empty list the modulo by zero throws ArithmeticException.
     */
    private TagItem getIndicatorItem(int position) {
        return Youku.mHomeTags.homeTags.get(position % Youku.mHomeTags.homeTags.size());
    }

    @Override
    public void setSelected(View viewItem, boolean selected, int position) {
        // Relies on the holder stored by getIndicatorView; a view without that tag yields a null
        // holder.
        IndicatorViewHolder viewHolder = (IndicatorViewHolder) viewItem.getTag();
        setSelected(viewHolder, viewItem, selected, position);
    }

    /**
     * The label's visibility jumps straight to the end state, and the alpha animation is both
     * attached to the label and returned so the caller can add it to a set.
     */
    private Animation getExpendAnimator(final View view, int duration, boolean isOpen) {
        final IndicatorViewHolder viewHolder = (IndicatorViewHolder) view.getTag();
        viewHolder.tvTextView.clearAnimation();
        AlphaAnimation alphaAnimation;
        if (isOpen) {
            alphaAnimation = new AlphaAnimation(0f, 1f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0f);
        }
        alphaAnimation.setDuration(duration);
        viewHolder.tvTextView.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        viewHolder.tvTextView.setAnimation(alphaAnimation);
        return alphaAnimation;
    }

    /**
     * Animates the indicator parent's width between the px120 and px260 dimensions, growing when
     * opening and shrinking when closing.
     */
    private void doParentAnimation(Context context, int duration, boolean isOpen) {
        ValueAnimator animator;
        if (isOpen) {
            animator = ValueAnimator.ofInt(context.getResources().getDimensionPixelSize(R.dimen.px120),
                    context.getResources().getDimensionPixelSize(R.dimen.px260));
        } else {
            animator = ValueAnimator.ofInt(context.getResources().getDimensionPixelSize(R.dimen.px260),
                    context.getResources().getDimensionPixelSize(R.dimen.px120));
        }
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mIndicatorChild
                        .getLayoutParams();
                // Without layout params, new RelativeLayout params are built at the animated
                // width, full height and below top_bar; otherwise only the width changes. Existing
                // params must be RelativeLayout params for the cast to succeed.
                if (null == mlp) {
                    Logger.i("navtag_cp", "mlp =null ");
                    mlp = new RelativeLayout.LayoutParams((Integer) animation.getAnimatedValue(), ViewGroup.LayoutParams.MATCH_PARENT);
                    mlp.addRule(RelativeLayout.BELOW, com.eltevel.tv.c.R.id.top_bar);
                } else {
                    Logger.i("navtag_cp", "mlp not null ");
                    mlp.width = (Integer) animation.getAnimatedValue();
                }
                mIndicatorChild.setLayoutParams(mlp);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public void setIndicatorFocused(Context context, boolean indicatorFocused) {
        if (!disableAnimation) {
            // Repeated calls with the same state are skipped, so animations start only on a real
            // change.
            if (mIndicatorChild != null && mIndicatorFocused != indicatorFocused) {
                mIndicatorFocused = indicatorFocused;
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                for (int i = 0; i < mIndicatorChild.getChildCount(); i++) {
                    View view = mIndicatorChild.getChildAt(i);
                    animationSet.addAnimation(getExpendAnimator(view, 400, mIndicatorFocused));
                }
                // The parent width animates over 300 ms while the labels fade over 400 ms.
                doParentAnimation(context, 300, mIndicatorFocused);
                animationSet.startNow();
            }
        }
    }

    public void setSelected(IndicatorViewHolder viewHolder, View viewItem, boolean selected, int position) {
        viewItem.setSelected(selected);
        TagItem indicatorItem = getIndicatorItem(position);
        // Tag 1 marks that an image was already requested for this ImageView, so each image loads
        // once per view rather than on every selection change.
        if (viewHolder.focusView.getTag() == null) {
            Youku.getImageWorkerWithoutFadein((Application) Youku.mContext).loadImage(indicatorItem.selected_image,
                    viewHolder.focusView);
            viewHolder.focusView.setTag(1);
        }
        if (viewHolder.view.getTag() == null) {
            Youku.getImageWorkerWithoutFadein((Application) Youku.mContext).loadImage(indicatorItem.image, viewHolder.view);
            viewHolder.view.setTag(1);
        }
        if (selected) {
            viewHolder.focusView.setVisibility(View.VISIBLE);
            viewHolder.view.setVisibility(View.GONE);
        } else {
            viewHolder.focusView.setVisibility(View.GONE);
            viewHolder.view.setVisibility(View.VISIBLE);
        }

        // two-character names get a space between the characters
        if (!TextUtils.isEmpty(indicatorItem.name) && indicatorItem.name.length() == 2) {
            // The spaced name is written back into the shared TagItem, e.g. "ab" becomes "a b";
            // later calls see length 3 and do not insert again.
            StringBuffer mStringBuffer = new StringBuffer(indicatorItem.name);
            mStringBuffer.insert(1, " ");
            indicatorItem.name = mStringBuffer.toString();
        }

        viewHolder.tvTextView.setText(indicatorItem.name);

    }

    @Override
    public View getIndicatorView(ViewGroup parent, int position, int currentPosition) {
        // Each call overwrites mIndicatorChild with this parent, so the focus animation acts on
        // the last parent seen.
        mIndicatorChild = parent;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false: the parent only supplies layout params, and the caller adds the
        // view.
        View viewItem = layoutInflater.inflate(com.eltevel.tv.c.R.layout.home_navigate_item, parent, false);
        ImageView ivItemImage = (ImageView) viewItem.findViewById(com.eltevel.tv.c.R.id.ivItemImage);
        ImageView ivItemImageFocused = (ImageView) viewItem.findViewById(com.eltevel.tv.c.R.id.ivItemFocusedImage);
        TextView tvPosition = (TextView) viewItem.findViewById(com.eltevel.tv.c.R.id.tvItemName);
        IndicatorViewHolder viewHolder = new IndicatorViewHolder(ivItemImageFocused, ivItemImage, tvPosition);
        viewItem.setTag(viewHolder);
        // The tab starts selected only when its position equals currentPosition.
        setSelected(viewHolder, viewItem, position == currentPosition, position);
        return viewItem;
    }

    /**
     * Caches the three child views found by id so later selection changes skip the lookups.
     */
    private static class IndicatorViewHolder {
        ImageView focusView;
        ImageView view;
        TextView tvTextView;

        IndicatorViewHolder(ImageView focusView, ImageView view, TextView tvTextView) {
            this.focusView = focusView;
            this.view = view;
            this.tvTextView = tvTextView;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("navtag_why", "getItem--" + position);
        Fragment fragment;
        // Tag id 9999 gets a MoreOfHomePageFragment with no tag, id 1 a HomeFragment given its
        // tag, and every other id a channel fragment that also receives its position as page
        // index.
        if (getIndicatorItem(position).id == 9999) {
            fragment = new MoreOfHomePageFragment();
        } else {
            if (getIndicatorItem(position).id == 1) {
                HomeFragment homeFragment = new HomeFragment();
                homeFragment.setTagItem(getIndicatorItem(position));
                fragment = homeFragment;
            } else {
                SimpleChannelFragment_ym channelFragment = new SimpleChannelFragment_ym();
                TagItem indicatorItem = getIndicatorItem(position);
                channelFragment.setTagItem(indicatorItem);
                channelFragment.setPageIndex(position);
                fragment = channelFragment;

            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A missing tag object or list gives zero pages, so the pager shows nothing instead of
        // failing.
        return Youku.mHomeTags == null || Youku.mHomeTags.homeTags == null ? 0 : Youku.mHomeTags.homeTags.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i("navtag_why", "destroyItem--" + position);
        // Only logs before delegating; FragmentStatePagerAdapter saves the fragment's state and
        // removes it.
        super.destroyItem(container, position, object);
    }
}
