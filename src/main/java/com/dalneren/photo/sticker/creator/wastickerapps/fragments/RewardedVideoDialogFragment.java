/*
 * Shows a dialog that unlocks a feature once the user watches a rewarded video ad or has bought
 * the in-app item, then reports success through IFRewardedListener.done(true) and dismisses
 * itself. onCreateView inflates the layout, starts loading the ad via
 * AdsUtil.configureRewardedVideo with this fragment as the callback, wires the cancel, buy and
 * video buttons, and starts an InAppUtil purchase lookup. The jaClicou flag links the video button
 * to the load callbacks: a tap made before the ad is ready makes rewardedLoaded show the ad as
 * soon as it arrives. An earned reward, a failed ad load and an already-bought item all end in
 * unlockFeature.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.dalneren.photo.sticker.creator.wastickerapps.IFRewardedListener;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.inapp.InAppUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.AdsUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.RewardedReference;

public class RewardedVideoDialogFragment extends DialogFragment implements RewardedReference.RewardedListener {
    /**
     * Receives done(true) from unlockFeature; if setRewardedListener is never called, unlocking
     * only dismisses the dialog.
     */
    private IFRewardedListener listener;
    /**
     * Handle from AdsUtil.configureRewardedVideo, read for its load state and its ad; stays null
     * until onCreateView runs with an activity.
     */
    private RewardedReference rewardedReference;
    /**
     * Replaced by a fresh instance in onCreateView before the lookup starts; onDestroy releases
     * whichever instance is current.
     */
    private InAppUtil inapp = new InAppUtil();
    /**
     * The cancel button finds the dialog by this tag, so the dialog has to be shown under it for
     * cancel to dismiss anything.
     */
    public static final String REWARD_DIALOG = "REWARD_DIALOG";
    /**
     * Set when the video button is tapped while no ad is loaded, so rewardedLoaded shows the ad
     * without a second tap; nothing here resets it to false.
     */
    private boolean jaClicou = false;
    /**
     * Inflated layout; while it is null, showWait only logs.
     */
    private View rootView = null;

    /**
     * Switches the progress view between VISIBLE and GONE; if the layout or the progress view is
     * missing it logs and changes nothing.
     */
    private void showWait(boolean isShow) {
        System.out.println("RewardedVideoDialogFragment.showWait " + isShow + " ; rootView : " + rootView);
        if (rootView != null) {
            View v = rootView.findViewById(R.id.progress);
            if (v != null) {
                if (isShow) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            } else {
                System.out.println("RewardedVideoDialogFragment.showWait NAO ACHOU PROGRESS WAIT");
            }
        } else {
            System.out.println("RewardedVideoDialogFragment.showWait NAO ACHOU DIALOG");
        }
    }

    /**
     * Notifies the listener before dismissing; dismiss commits a fragment transaction, which
     * throws IllegalStateException once state has been saved, so the error is caught and logged
     * instead of ending the app.
     */
    private void unlockFeature() {
        if (listener != null) {
            listener.done(true);
        }
        try {
            dismiss();

        } catch (IllegalStateException e) {
            System.out.println("RewardedVideoDialogFragment.unlockFeature SEGURANDO ERRO");
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_rewarded_video, container, false);
        // Everything below needs a live activity; without one the bare layout is returned with no
        // buttons wired and no ad or purchase lookup started.
        final FragmentActivity ac = getLifecycleActivity();
        if (ac != null) {
            // The progress view stays hidden until a video tap finds no ad ready.
            showWait(false);
            // Starts the ad load with this fragment as the RewardedListener, so rewardedLoaded or
            // rewardedLoadedError is called later.
            rewardedReference = AdsUtil.configureRewardedVideo(ac, getString(R.string.rewarded_ad_save_template), this);
            System.out.println("RewardedVideoDialogFragment.onCreateView mRewardedVideoAd.loadAd()");

            rootView.findViewById(R.id.btnCancelDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses by looking up the fragment under REWARD_DIALOG rather than calling
                    // dismiss on this instance.
                    Fragment prev = ac.getSupportFragmentManager().findFragmentByTag(REWARD_DIALOG);
                    if (prev != null) {
                        DialogFragment myDiag = ((DialogFragment) prev);
                        myDiag.dismiss();
                    }
                }
            });

            rootView.findViewById(R.id.cardViewComprar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("RewardedVideoDialogFragment.onClick cardViewComprar");
                    // The activity is read again at click time because the fragment may have been
                    // detached since the view was built.
                    if (getLifecycleActivity() != null) {
                        inapp.buyItem(getLifecycleActivity());
                    }
                }
            });

            rootView.findViewById(R.id.cardViewVideo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("RewardedVideoDialogFragment.onClick cardViewVideo. situation : " + rewardedReference);

                    // With an ad already loaded it is shown at once, and the reward callback
                    // unlocks the feature.
                    if (rewardedReference != null && rewardedReference.isLoaded()) {
                        rewardedReference.rewardedAd.show(ac, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                unlockFeature();
                            }
                        });
                    } else {
                        // Records the tap so that a later rewardedLoaded shows the ad on its own.
                        jaClicou = true;
                        System.out.println("RewardedVideoDialogFragment.onClick sem video carregado. SITUACAO : " + rewardedReference);
                        if (rewardedReference != null) {
                            // LOADING_STATE only waits for the flag to act; LOAD_FAIL unlocks at
                            // once because no ad will come; INITIAL_STATE and LOAD_DONE show the
                            // spinner.
                            if (rewardedReference.currentState == RewardedReference.State.LOADING_STATE) {
                                System.out.println("RewardedVideoDialogFragment.onClick NAO FAZ NADA, SO ESTA AGUARDANDO");
                            } else if (rewardedReference.currentState == RewardedReference.State.LOAD_FAIL) {
                                System.out.println("RewardedVideoDialogFragment.onClick NAO TEM VIDEO DISPONIVEL, LIBERAR O USUARIO");
                                unlockFeature();
                            } else if (rewardedReference.currentState == RewardedReference.State.INITIAL_STATE) {
                                System.out.println("RewardedVideoDialogFragment.onClick INITIAL_STATE");
                                showWait(true);
                            } else if (rewardedReference.currentState == RewardedReference.State.LOAD_DONE) {
                                System.out.println("RewardedVideoDialogFragment.onClick LOAD_DONE");
                                showWait(true);
                            }
                        } else {
                            // With no ad handle at all, only the spinner is shown.
                            showWait(true);
                        }
                    }
                }
            });
            //INAPP
            inapp = new InAppUtil();
            // A purchase already made unlocks the feature through boughtItem with no ad; otherwise
            // dataUpdate fills in the shop card's price and description.
            inapp.startSearchDetail(ac, new InAppUtil.SearchListener() {
                @Override
                public void boughtItem(boolean hasAlreadyBought) {
                    System.out.println("RewardedVideoDialogFragment.boughtItem " + hasAlreadyBought);
                    if (hasAlreadyBought) {
                        unlockFeature();
                    }
                }
            }, new InAppUtil.SearchListenerDetail() {
                @Override
                public void dataUpdate(final InAppUtil.InAppData data) {
                    System.out.println("RewardedVideoDialogFragment.dataUpdate hasBought" + data.hasBought);
                    if (data.hasBought) {
                        System.out.println("RewardedVideoDialogFragment.dataUpdate SEGUIR SEM PEDIR NADA");
                    } else {
                        System.out.println("RewardedVideoDialogFragment.dataUpdate cardViewComprar : " + rootView.findViewById(R.id.cardViewComprar));
                        // Views may only be changed on the main thread, so the text updates are
                        // posted through the activity and not applied in the callback.
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) rootView.findViewById(R.id.txtBuyPrice)).setText(data.price);
                                ((TextView) rootView.findViewById(R.id.txtBuyDescription)).setText(data.description);
                            }
                        });
                    }
                    System.out.println("RewardedVideoDialogFragment.dataUpdate ----------- FIM ----------");
                }

                @Override
                public void error() {
                    System.out.println("RewardedVideoDialogFragment.error");
                }
            });

        } else {
            System.out.println("RewardedVideoDialogFragment.onCreateView ACTIVITY == NULL");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the purchase lookup begun in onCreateView.
        if (inapp != null)
            inapp.destroy(getLifecycleActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the window to the full screen width and 80% of the height on each resume; for
        // example, a 1080x2400 screen gives 1080x1920, and the int cast drops any fraction.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = ((int) (getResources().getDisplayMetrics().heightPixels*.8f));


        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow()!=null)
                dialog.getWindow().setLayout(width, height);
        }
    }


    //REWARDED VIDEO
    @Override
    public void rewardedLoaded() {
        // A loaded ad is shown here only after a recorded tap; otherwise it waits, and a later tap
        // finds isLoaded true and shows it directly.
        if (jaClicou) {
            System.out.println("RewardedVideoDialogFragment.rewardedLoaded carregou e estava aguardando apenas carregar para mostrar");
            if (rewardedReference != null) {
                showWait(false);
                rewardedReference.rewardedAd.show(getLifecycleActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        unlockFeature();
                    }
                });
            } else {
                System.out.println("RewardedVideoDialogFragment.rewardedLoaded evitando crash");
            }
        } else {
            System.out.println("RewardedVideoDialogFragment.rewardedLoaded carregou mas ainda nao clicou");
        }
    }

    @Override
    public void rewardedLoadedError(int errorCode, String errorMessage) {
        // A failed load unlocks the feature without the ad whether or not the user tapped, which
        // matches the LOAD_FAIL branch of the video button.
        showWait(false);
        System.out.println("RewardedVideoDialogFragment.rewardedLoadedError");
        unlockFeature();
    }

    /**
     * Only unlockFeature reads the listener, so it has to be set before any unlocking path can
     * run.
     */
    public void setRewardedListener(IFRewardedListener listener) {
        this.listener = listener;
    }
}
