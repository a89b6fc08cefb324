/*
 * Checks a code as the password in an MS-CHAPv2 exchange. compare rebuilds the NT response from
 * both challenges, the username and the candidate code, then matches it byte for byte against the
 * stored response held in password.
 */
package com.meltera.hardotp;

import com.meltera.hardotp.util.MsChapV2Util;

import java.util.Arrays;

public class MsChapV2OtpCodeVerifier extends HardOtpCodeVerifier {

    private String username;
    private byte[] password;
    private byte[] serverChallenge;
    private byte[] clientChallenge;

    public MsChapV2OtpCodeVerifier(String username, byte[] password, byte[] serverChallenge, byte[] clientChallenge) {
        this.username = username;
        this.password = password;
        this.serverChallenge = serverChallenge;
        this.clientChallenge = clientChallenge;
    }

    @Override
    boolean compare(String code) {

        byte[] challengeResponse = MsChapV2Util.generateNTResponse(serverChallenge, clientChallenge, username, code);

        return Arrays.equals(password, challengeResponse);
    }
}
