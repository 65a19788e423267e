package mibevan.notisave.Adapters;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import mibevan.notisave.R;

//this click listener is used to perform slide animation
//on item of recycler view in this app.
class SlideClickListener implements View.OnClickListener {
    /**
     * The position is captured at bind time. It stays correct only because every removal triggers
     * a full rebind.
     */
    final AppAdapter.AppViewHolder holder;
    final int position;
    final String packageName;
    final AppAdapter adapter;

    SlideClickListener(AppAdapter adapter, String pack, int index, AppAdapter.AppViewHolder vh) {
        this.adapter = adapter;
        this.packageName = pack;
        this.position = index;
        this.holder = vh;
    }

    //when a user clicks on the cross imageview, this function executes and the
    //slide animation executes.

    @Override
    public void onClick(View v) {
        // The card is removed only when the animation ends, not on click, so the slide can play
        // out first.
        Animation anim = AnimationUtils.loadAnimation(adapter.context, R.anim.slide_right);
        anim.setAnimationListener(new AnimationEndListener(SlideClickListener.this));
        holder.mainLayout.startAnimation(anim);
    }
}
