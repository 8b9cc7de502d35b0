/*
 * Redeems a coupon code behind a captcha made on the device. Views are bound in onRootViewCreated,
 * and the first captcha is drawn once ivCaptcha has a size; tapping the image draws a new one.
 * Tapping redeem compares the typed answer with the stored one and, only on a match, sends the
 * code through the session-checking RPC queue. A successful reply replaces the signed-in user's
 * coin balance, saves the user, broadcasts ACTION_COINS_UPDATED and shows a dialog, while a failed
 * one shows the mapped error. Every reply or network error draws a fresh captcha, so one answer
 * serves one request.
 */
package elvora.com.cracknel.fragments.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.captcha.Captcha;
import elvora.com.cracknel.captcha.TextCaptcha;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RedeemFragment extends AbstractFragment {
    public static final String TAG = RedeemFragment.class.getSimpleName();

    Validator validator;
    private ImageView ivCaptcha;
    private EditText etCaptcha;
    private EditText etRedeemCode;
    private View cvRedeem;
    private String captchaText;

    public RedeemFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_redeem;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        validator = Validator.newInstance(getLastContext());
        setUpViews();
    }

    private void setUpViews() {
        ivCaptcha = findViewById(R.id.ivCaptcha);
        cvRedeem = findViewById(R.id.cvRedeem);
        etCaptcha = findViewById(R.id.etCaptcha);
        etRedeemCode = findViewById(R.id.etRedeemCode);
        cvRedeem = findViewById(R.id.cvRedeem);
        registerClickableViews(cvRedeem, ivCaptcha);

        // Posted so it runs after layout; before that, getWidth and getHeight return 0 and the
        // captcha bitmap would have no size.
        ivCaptcha.post(new Runnable() {
            @Override
            public void run() {
                setCaptcha();
            }
        });
    }

    private void setCaptcha() {
        // Five characters of digits and letters, sized to the image view. The answer is kept in
        // captchaText and the input is cleared so an old answer is not resent.
        Captcha captcha = new TextCaptcha(ivCaptcha.getWidth(), ivCaptcha.getHeight(), 5, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
        captchaText = captcha.getAnswer();
        ivCaptcha.setImageBitmap(captcha.getImage());
        etCaptcha.setText("");
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cvRedeem:
                // The match must be exact and case-sensitive: a captcha "aB3x9" typed as "ab3x9"
                // fails. If no captcha has been drawn yet, captchaText is null, equals returns
                // false and the toast shows.
                if (etCaptcha.getText().toString().equals(captchaText)) {
                    sendRedeemCode();
                } else {
                    Toast.makeText(getLastContext(), R.string.captcha_doesnot_match, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivCaptcha:
                setCaptcha();
                break;
        }
    }

    private void sendRedeemCode() {
        // The anonymous TypeToken subclass keeps the generic type, so Gson can parse the reply as
        // GenericResponse<Coin>.
        Type type = new TypeToken<GenericResponse<Coin>>() {
        }.getType();
        // The code is sent exactly as typed, without trimming; empty input is not stopped here.
        String code = etRedeemCode.getText().toString();
        RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).redeemCoupon(code);

        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(
                getLastContext(),
                type,
                requestBuilder,
                new Response.Listener<GenericResponse<Coin>>() {
                    @Override
                    public void onResponse(GenericResponse<Coin> response) {
                        if (response.isSuccess()) {
                            // The returned count replaces the stored balance rather than adding to
                            // it: a reply of 120 sets coins to 120 whatever the balance was
                            // before.
                            int coins = response.getData().getCoins();
                            User user = MyApplication.getInstance().getSignedInUser();
                            user.setCoins(coins);
                            MyApplication.getInstance().updateSignedInUser(user);
                            // Sent as a local broadcast so in-app listeners on
                            // ProfileFragment.ACTION_COINS_UPDATED can read the new balance.
                            LocalBroadcastManager.getInstance(getLastContext()).sendBroadcast(new Intent(ProfileFragment.ACTION_COINS_UPDATED));
                            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.redeem_code_success_text)).show();
                        } else {
                            // The reply's id is turned into a user-facing message by
                            // ErrorsFactory.
                            DialogsPack.getSimpleDialog(getLastContext(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                        }
                        setCaptcha();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows no message; the user only sees a new captcha,
                        // which must be solved before retrying.
                        setCaptcha();
                    }
                }
        );
    }

}
