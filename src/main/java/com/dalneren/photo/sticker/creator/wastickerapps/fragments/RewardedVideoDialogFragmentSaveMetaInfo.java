/*
 * Offers the same choice between a rewarded video and an in-app purchase, this time for saving
 * metadata: it loads the rewarded_ad_save_metadata ad and reports success through
 * IFRewardedListener.done(true) before dismissing. onCreateView casts the host to
 * EditMetadataActivity, starts the ad load with this fragment as callback, wires cancel, buy and
 * video buttons, and begins an InAppUtil lookup. A video tap before the ad is ready sets jaClicou,
 * and rewardedLoaded then shows the ad automatically. An earned reward, a load error, a LOAD_FAIL
 * state at tap time, or an existing purchase each call unlockFeature.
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

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.dalneren.photo.sticker.creator.wastickerapps.EditMetadataActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.IFRewardedListener;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.inapp.InAppUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.AdsUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.RewardedReference;

public class RewardedVideoDialogFragmentSaveMetaInfo extends DialogFragment implements RewardedReference.RewardedListener {
    /**
     * Target of done(true); while it is null, unlocking just closes the dialog.
     */
    private IFRewardedListener listener;
    /**
     * Ad handle whose currentState and rewardedAd drive the video button; it is null until
     * onCreateView has an activity.
     */
    private RewardedReference rewardedReference;
    /**
     * Overwritten in onCreateView before startSearchDetail; onDestroy releases the instance held
     * at that point.
     */
    private InAppUtil inapp = new InAppUtil();
    /**
     * Same tag string as the other rewarded dialog, so the cancel button would dismiss whichever
     * of the two is shown under it.
     */
    public static final String REWARD_DIALOG = "REWARD_DIALOG";
    /**
     * Marks a video tap made while no ad was loaded; rewardedLoaded reads it to decide whether to
     * show the ad, and it is never cleared.
     */
    private boolean jaClicou = false;
    /**
     * Kept so callbacks can reach the progress and price views after inflation.
     */
    private View rootView = null;

    /**
     * Shows or hides the progress view; it logs instead when the layout or that view is absent.
     */
    private void showWait(boolean isShow) {
        if (rootView != null) {
            View v = rootView.findViewById(R.id.progress);
            if (v != null) {
                if (isShow) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            } else {
                System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.showWait NAO ACHOU PROGRESS WAIT");
            }
        } else {
            System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.showWait NAO ACHOU DIALOG");
        }
    }

    /**
     * The listener is called first so the caller hears of success even if dismissing fails; the
     * IllegalStateException that dismiss throws after state has been saved is caught and logged.
     */
    private void unlockFeature() {
        if (listener != null) {
            listener.done(true);
        }
        try {
            dismiss();

        } catch (IllegalStateException e) {
            System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.unlockFeature SEGURANDO ERRO");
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
        // The host must be an EditMetadataActivity, because the cast throws ClassCastException for
        // any other activity; a null host skips all the wiring below.
        final EditMetadataActivity ac = (EditMetadataActivity) getLifecycleActivity();
        if (ac != null) {
            showWait(false);
            // Loads the metadata-save ad unit and registers this fragment for the load callbacks.
            rewardedReference = AdsUtil.configureRewardedVideo(ac, getString(R.string.rewarded_ad_save_metadata), this);
            System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.onCreateView mRewardedVideoAd.loadAd()");

            rootView.findViewById(R.id.btnCancelDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the dialog under REWARD_DIALOG and dismisses that fragment.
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
                    System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.onClick cardViewComprar");
                    // The activity is checked at click time, since the fragment may no longer be
                    // attached.
                    if (getLifecycleActivity() != null) {
                        inapp.buyItem(getLifecycleActivity());
                    }
                }
            });
            rootView.findViewById(R.id.cardViewVideo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("RewardedVideoDialogFragment.onClick cardViewVideo. situation : " + rewardedReference);

                    // A ready ad is shown straight away, and earning the reward unlocks the
                    // feature.
                    if (rewardedReference != null && rewardedReference.isLoaded()) {
                        rewardedReference.rewardedAd.show(ac, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                unlockFeature();
                            }
                        });
                    } else {
                        // Remembering the tap lets rewardedLoaded show the ad without the user
                        // tapping again.
                        jaClicou = true;
                        System.out.println("RewardedVideoDialogFragment.onClick sem video carregado. SITUACAO : " + rewardedReference);
                        if (rewardedReference != null) {
                            // LOADING_STATE leaves the work to the flag, LOAD_FAIL unlocks
                            // immediately, and INITIAL_STATE or LOAD_DONE show the spinner; unlike
                            // the other dialog, a null ad handle shows no spinner at all.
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
                        }
                    }
                }
            });

            //INAPP
            inapp = new InAppUtil();
            // boughtItem(true) unlocks with no ad, while dataUpdate for an item not yet bought
            // fills in price and description.
            inapp.startSearchDetail(ac, new InAppUtil.SearchListener() {
                @Override
                public void boughtItem(boolean hasAlreadyBought) {
                    System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.boughtItem " + hasAlreadyBought);
                    if (hasAlreadyBought) {
                        unlockFeature();
                    }
                }
            }, new InAppUtil.SearchListenerDetail() {
                @Override
                public void dataUpdate(final InAppUtil.InAppData data) {
                    System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.dataUpdate hasBought : " + data.hasBought);
                    if (data.hasBought) {
                        System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.dataUpdate SEGUIR SEM PEDIR NADA");
                    } else {
                        // The text changes are posted to the main thread, where views must be
                        // touched.
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) rootView.findViewById(R.id.txtBuyPrice)).setText(data.price);
                                ((TextView) rootView.findViewById(R.id.txtBuyDescription)).setText(data.description);
                            }
                        });
                        System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.dataUpdate cardViewComprar : " + rootView.findViewById(R.id.cardViewComprar));
                    }
                    System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.dataUpdate ----------- FIM ----------");
                }

                @Override
                public void error() {
                    System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.error");
                }
            });
        } else {
            System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.onCreateView ACTIVITY == NULL");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the purchase lookup tied to the activity.
        if (inapp != null)
            inapp.destroy(getLifecycleActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume resizes the window to full width and 80% of the screen height; a 720x1600
        // screen gives 720x1280.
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
        // Without a recorded tap the loaded ad is kept for the video button, which then sees
        // isLoaded true.
        if (jaClicou) {
            System.out.println("RewardedVideoDialogFragmentSaveMetaInfo.rewardedLoaded carregou e estava aguardando apenas carregar para mostrar");
            if (rewardedReference != null) {
                showWait(false);
                // The activity is read at callback time, since the load can finish well after
                // onCreateView.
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
        // The spinner is hidden and the feature unlocked, so a failed ad load never leaves the
        // user waiting.
        showWait(false);
        System.out.println("RewardedVideoDialogFragment.rewardedLoadedError");
        unlockFeature();
    }

    /**
     * Has to be called before an unlock path runs, because unlockFeature is the only reader.
     */
    public void setRewardedListener(IFRewardedListener listener) {
        this.listener = listener;
    }
}
