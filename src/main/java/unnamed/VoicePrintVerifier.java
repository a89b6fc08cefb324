/*
 * Wraps a speaker-verification SDK object for voice-password training and checking. Each request
 * first clears earlier settings with setParameter("params", null) and then sets its own, such as
 * password type "3". Training starts recording at once. startVerification only prepares a
 * generated 8-character password, and startListening must then be called to record.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.VerifierListener;

/**
 * 声纹验证
 * 
 */
public class VoicePrintVerifier {
	/**
	 * 声纹对象
	 */
	private SpeakerVerifier verifier;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param mInitListener
	 */
	public VoicePrintVerifier(Context context, InitListener mInitListener) {
		verifier = SpeakerVerifier.createVerifier(context, mInitListener);
	}

	/**
	 * 发送给讯飞服务端处理数据
	 * 
	 * @param authId
	 * @param pcm
	 *            录音数据
	 * @param mSpeechListener
	 */
	public void sendVerifyRequest(String authId, String pcm, SpeechListener mSpeechListener) {
		verifier.setParameter("params", null);
		verifier.setParameter("pwdt", "3");
		verifier.sendRequest(authId, pcm, mSpeechListener);
	}

	/**
	 * 查询passwordlist list
	 * 
	 * @param mSpeechListener
	 */
	public void queryPasswordList(SpeechListener mSpeechListener) {
		// Cancels any session in progress before requesting the password list.
		verifier.cancel();
		verifier.setParameter("params", null);
		verifier.setParameter("pwdt", "3");
		// rgn 注册次数
		verifier.setParameter("rgn", "3");
		verifier.getPasswordList(mSpeechListener);
	}

	/**
	 * 开始注册
	 * 
	 * @param authId
	 */
	public void startTraining(String authId, TextView trainPasswordText , TextView trainCountText, String trainPassword, VerifierListener mTrainVerifierListener) {
		verifier.setParameter("params", null);
		// An empty password leaves the parameters cleared and starts nothing.
		if (TextUtils.isEmpty(trainPassword)) {
			return;
		}

		verifier.setParameter("ptxt", trainPassword);
		// Only the first 8 characters are shown; substring throws for a shorter password.
		trainPasswordText.setText( "" + trainPassword.substring(0, 8));
		// 设置模型id
		verifier.setParameter("auth_id", authId);
		// 设置业务类型为训练
		verifier.setParameter("sst", "train");
		verifier.setParameter("pwdt", "3");
		// rgn 注册次数
		verifier.setParameter("rgn", "3");
		// 开始录音
		verifier.startListening(mTrainVerifierListener);

	}

	/**
	 * 开始验证
	 */
	public void startVerification(String authId, TextView authPasswordText , TextView resultText) {
		resultText.setText("");
		verifier.setParameter("params", null);
		
		// 设置业务类型为验证
		verifier = SpeakerVerifier.getVerifier();
		verifier.setParameter("sst", "verify");
		String authtxt = verifier.generatePassword(8);
		verifier.setParameter("ptxt", authtxt);
		authPasswordText.setText( "" + authtxt);
		verifier.setParameter("auth_id", authId);
		verifier.setParameter("pwdt", "3");
	}

	public void startListening(VerifierListener mVerifierListener) {
		// 开始录音
		verifier.startListening(mVerifierListener);
	}
	
	/*
	 * 停止验证
	 */
	public void cancelVerification() {
		verifier.cancel();
	}

}
