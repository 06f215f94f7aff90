package cn.ixvito.artlive.login;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppHost {

    @Test
    public void startShowsVersionConfigAndLastInputs() throws Exception {
        pref.store("name", "张三");
        pref.store("certid", "110101200001010011");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.username);
        waitFor("global.json", () -> "请输入考生姓名".contentEquals(name.getHint()));
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("张三", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendcode).getVisibility());
        assertEquals("请输入身份证号码", ((EditText) activity.findViewById(R.id.certi_no)).getHint().toString());
    }
}
