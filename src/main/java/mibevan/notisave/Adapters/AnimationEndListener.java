package mibevan.notisave.Adapters;

import android.view.animation.Animation;

//this listener is set by the slide click listener; when the slide animation ends
//the app's entry is cleared and its card removed from the list.
class AnimationEndListener implements Animation.AnimationListener {

    final SlideClickListener slider;

    AnimationEndListener(SlideClickListener clickListener) {
        this.slider = clickListener;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    //when the animation finishes, the app's flag is reset in the store and then
    //the card view is removed from the list.
    @Override
    public void onAnimationEnd(Animation animation) {
        // The store is updated before the row leaves the list, while the adapter still holds the
        // entry.
        slider.adapter.store.resetAppFlag(slider.packageName);
        slider.adapter.removeItem(slider.position);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
