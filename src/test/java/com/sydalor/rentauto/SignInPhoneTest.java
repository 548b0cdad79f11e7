/*
 * Checks the first two sign-in screens against the backend run by StubServers: a ten-digit number
 * typed on the phone step must produce an SMS carrying a four-digit code, and the code step must
 * open with that same code in its intent.
 */
package com.sydalor.rentauto;

import static com.sydalor.rentauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sydalor.rentauto.authorization.ActivityAuthorization0Start;
import com.sydalor.rentauto.authorization.ActivityAuthorization1Phone;
import com.sydalor.rentauto.authorization.ActivityAuthorization2Code;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SignInPhoneTest {

    @Before
    public void setUp() {
        // The servers must be up before any screen sends its request.
        startServers();
        // With storage granted, the start button goes straight on to the phone step instead of
        // stopping at the permissions dialog.
        grantStorage();
    }

    @Test
    public void phoneStepSendsTheCodeBySmsAndOpensTheCodeStep() {
        ActivityAuthorization0Start start = Robolectric.buildActivity(ActivityAuthorization0Start.class).setup().get();
        click(start, R.id.llBtnStart);
        ActivityAuthorization1Phone phone = next(start, ActivityAuthorization1Phone.class);
        type((EditText) phone.findViewById(R.id.etPhoneNumber), "9161112233");
        click(phone, R.id.llBtnGetCode);

        ActivityAuthorization2Code code = next(phone, ActivityAuthorization2Code.class);
        // The code step gets the generated code in its "activationCode" extra, so the test can
        // compare it with the SMS text.
        String expected = code.getIntent().getStringExtra("activationCode");
        // The backend records each SMS in order, so the last entry is the one this click sent.
        Backend.Sms sms = StubServers.backend().sms.get(StubServers.backend().sms.size() - 1);
        // The SMS goes to "7" followed by the ten typed digits, with no plus sign.
        assertEquals("79161112233", sms.number);
        assertTrue(sms.text, sms.text.contains("Ваш код подтверждения регистрации " + expected + ","));
        assertEquals(4, expected.length());
    }
}
