/*
 * Builds a privacy consent dialog from the layout "ltsea_privacy_protocol_dialog" and wires its
 * views once the base class reports that the sub-view is created. Two underlined links open policy
 * URLs, either in an in-app activity or in an external browser. The confirm button invokes the
 * callback stored by showNormal with true only while the agreement toggle, tracked in isAgreement,
 * is on, and otherwise shows a toast. Back, close and the left button all end in
 * reportDisagreementPolicy, which sends a tracking event and then finishes the activity and exits
 * the process. Each button press plays a horizontal squash animation, and the click action runs
 * only after that animation ends.
 */
package com.pritatix.sdk.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 海外隐私政策
 */
public class SeaPolicyProtocolsDialog extends BaseCommonLongPanelDialog {

    private Activity mContext;

    /**
     * Set by showNormal and called with true on confirm, so it must be stored before the user can
     * confirm while agreed.
     */
    private Callable mCallback;

    /**
     * Flipped by the agreement image through setAgreement's callback, or forced to true when the
     * toggle is hidden.
     */
    private boolean isAgreement = false;


    public SeaPolicyProtocolsDialog(final Activity context) {
        super(context);
        this.mContext = context;
        setContentView("ltsea_privacy_protocol_dialog", true);
        // The base class calls this with the inflated view, so all view wiring is deferred to
        // initViewAction.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View v, int screenOrientation) {
                initViewAction(v, screenOrientation);
            }
        });
        // Back and close both count as refusal, which ends the process.
        setListener(new Listener() {
            @Override
            public void onBack() {
                reportDisagreementPolicy(context);
            }

            @Override
            public void onClose() {
                reportDisagreementPolicy(context);
            }
        });
    }

    public void showNormal(Callable callback) {
        this.mCallback = callback;
    }

    private void initViewAction(View view, int screenOrientation) {
        // Without an activity no resource ids can be resolved, so nothing is wired.
        if (mContext == null) {
            return;
        }
        // The first failing lookup aborts the rest of the wiring, and the exception is only
        // printed.
        try {
            TextView infoText = view.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
            infoText.setText(ResUtil.getLocalString("lt_privacy_common_read_protocol"));
            TextView protocolText = view.findViewById(ResUtil.getResId(mContext, "id", "protocol_text"));
            LocalLanguageUtil.getInstance().getCurrentLanguage();
            protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            protocolText.setText(ResUtil.getLocalString("lt_privacy_common_user_protocol"));
            protocolText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user-protocol link asks for URL type 2, while the privacy link below
                    // asks for type 1.
                    String privacyProtocolUrl = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext,2);
                    openSDKActivity(mContext, privacyProtocolUrl);
                }
            });
            final TextView privacyText = view.findViewById(ResUtil.getResId(mContext, "id", "privacy_text"));
            privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            privacyText.setText(ResUtil.getLocalString("lt_privacy_common_private"));
            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String privacyProtocolUrl = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext,1);
                    openSDKActivity(mContext, privacyProtocolUrl);
                }
            });

            int cl_two_btns_res_id = ResUtil.getResId(mContext, "id", "cl_two_btns");
            int cl_one_btns_res_id = ResUtil.getResId(mContext, "id", "cl_one_btns");
            View cl_two_btns = view.findViewById(cl_two_btns_res_id);
            View cl_one_btns = view.findViewById(cl_one_btns_res_id);
            int btn_right_res_id = ResUtil.getResId(mContext, "id", "btn_right");
            // When the refuse button must be hidden, the single-button container replaces the
            // two-button one and the confirm id switches to btn_right_confirm, so the listener
            // lands on the visible button.
            if (SdkConfigManager.getInstanse().isNeedCloseRefuseBtn()) {
                btn_right_res_id = ResUtil.getResId(mContext, "id", "btn_right_confirm");
                cl_two_btns.setVisibility(View.GONE);
                cl_one_btns.setVisibility(View.VISIBLE);
            }

            Button right_btn = view.findViewById(btn_right_res_id);
            right_btn.setText(ResUtil.getLocalString("lt_other_common_ok"));
            initBtnAnimation(right_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAgreement is read when the delayed click fires after the animation, so a
                    // toggle made before that point counts.
                    if (isAgreement) {
                        mCallback.call(true);
                    } else {
                        String msg = ResUtil.getLocalString("lt_android_login_agreement_privacy");
                        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button left_btn = view.findViewById(ResUtil.getResId(mContext, "id", "btn_left"));
            left_btn.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
            initBtnAnimation(left_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportDisagreementPolicy(mContext);
                }
            });

            // The callback writes back isAgreement, which setAgreement's click handler reads to
            // pick the next state, keeping the image and the flag in step.
            setAgreement(mContext, view, new Callable<Boolean>() {
                @Override
                public void call(Boolean result) {
                    isAgreement = result;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with the unchecked image, and each tap swaps the image and reports the opposite of
     * the current isAgreement.
     */
    private void setAgreement(Activity context, View contentView, Callable<Boolean> callable) {
        try {
            ImageView agreementBtn = contentView.findViewById(ResUtil.getResId(context, "id", "iv_agreement_btn"));
            agreementBtn.setImageResource(ResUtil.getMipmapId(context, "ic_sea_agreement_unchoose_round"));
            agreementBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAgreement) {
                        agreementBtn.setImageResource(ResUtil.getMipmapId(context, "ic_sea_agreement_unchoose_round"));
                        callable.call(false);
                    } else {
                        agreementBtn.setImageResource(ResUtil.getMipmapId(context, "ic_sea_agreement_choose_round"));
                        callable.call(true);
                    }
                }
            });

            // With this setting the toggle is hidden and agreement is reported at once, so confirm
            // works without a tap.
            if (SdkConfigManager.getInstanse().isNeedCheckPrivacy()) {
                agreementBtn.setVisibility(View.GONE);
                callable.call(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures here show a long toast, unlike the silent catch in initViewAction.
            String msg = ResUtil.getLocalString("lt_android_exception_happened_tips");
            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks an external browser on the matching devices when the check flag is on; otherwise it
     * starts SdkActivity with the URL and the BaseObject class name in the extras.
     */
    private void openSDKActivity(Activity context, String path) {
        //小米且Android 11及以上并且开启越南检测时,直接跳转浏览器
        if (isXiaomiEleven() && SdkConfigManager.getInstanse().isOpenYuenanCheck()) {
            openUrlOut(context, path);
            return;
        }

        //打开SDKActivity
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        bundle.putString("objectName", BaseObject.class.getName());
        Intent intent = new Intent();
        intent.setClass(context, SdkActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /*
     * 校验是否是小米且Android 11及以上
     * */
    private boolean isXiaomiEleven() {
        try {
            // Trimming and upper-casing make the brand match case-insensitive, and an SDK level
            // above 29 means API 30 or newer; any exception, for example from a null brand, yields
            // false.
            String brand = PhoneUtil.getDeviceBrand().trim().toUpperCase();
            if (brand.contains("XIAOMI") && Build.VERSION.SDK_INT > 29) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openUrlOut(Activity activity, String path) {
        try {
            Intent intent = new Intent();
            // Sends a generic VIEW intent for the parsed URI, and a failure to start it is printed
            // and ignored.
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(path);
            intent.setData(contentUrl);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the same squash animation to touch, long press and click, while the given listener runs
     * only from the click path.
     */
    private void initBtnAnimation(Button button, final View.OnClickListener listener) {

        button.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        // Stores the press position so the release can measure the drag.
                        case MotionEvent.ACTION_DOWN: {
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;
                            // Compares the dominant axis against a 5-pixel threshold, e.g. a press
                            // at (10,10) released at (20,12) gives offsetX 10 > offsetY 2 and 10 >
                            // 5, so it animates, while (2,1) plays nothing here.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();

                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();

                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false leaves the event unconsumed, so long-click and click handling
                // still run.
                return false;
            }
        });

        //长按
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
                // Not consuming the long press lets the click fire on release as well.
                return false;
            }
        });

        //点击事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Scales width 1 to 0.6 and back, then calls the real listener in onAnimationEnd,
                // so the action waits for the animation.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        listener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * 上报不同意相关政策
     */
    private void reportDisagreementPolicy(Activity context) {
        // Refusal path: sends a report and then quits the app.
        try {
            // For this region flag, stores false under "lt_sea_yuenan_is_first_page_show" before
            // reporting.
            if (SdkConfigManager.getInstanse().isYuenanGzone()) {
                SharedPreferencesUtil.put(context, "lt_sea_yuenan_tags_file", "lt_sea_yuenan_is_first_page_show", false);
            }
            //上报埋点
            Map<String, Object> properties = new HashMap();
            // The timestamp includes milliseconds, and the text, language code and version come
            // from LocalLanguageUtil's first privacy info.
            properties.put("time", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
            properties.put("protocolText", LocalLanguageUtil.getInstance().getFirstPrivacyInfo());
            properties.put("languageCode", LocalLanguageUtil.getInstance().getFirstPrivacyLanguageCode());
            properties.put("languageVer", LocalLanguageUtil.getInstance().getFirstPrivacyLanguageVersion());
            String eventData = ObjectUtil.toJson(properties);
            // The finish and exit happen inside the report callback, or right away in the catch if
            // building or sending the report throws.
            ShushuLogHelper.getInstance().clickReport(context,
                    "首次弹窗不同意相关政策",
                    eventData,
                    new Callable() {
                        @Override
                        public void call(Object obj) {
                            context.finish();
                            System.exit(0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            context.finish();
            System.exit(0);
        }
    }

}
