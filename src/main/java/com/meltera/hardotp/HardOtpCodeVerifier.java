/*
 * Checks a hardware token code against time-based one-time passwords. verify generates 6-digit
 * codes from the salt and cycle at a shifted time and passes each code to the subclass's compare.
 * It tries the exact shifted time first, then steps one minute forward and back in turn, up to
 * windowSize minutes. A match reports the new minute offset and timestamp; otherwise the result
 * carries a failure message.
 */
package com.meltera.hardotp;

import com.meltera.hardotp.algorithm.TimeBasedOTP;
import com.meltera.hardotp.pojo.OtpVerifyResult;

import java.security.NoSuchAlgorithmException;

/**
 * 验证硬件令牌
 */

public abstract class HardOtpCodeVerifier {

    abstract boolean compare(String code);

    public OtpVerifyResult verify(byte[] salt, String cycle, int timeSinceEpoch, int windowSize) {

        TimeBasedOTP timeBasedOTP;

        try {

            // A negative window becomes 0, so only the exact shifted time is tried.
            windowSize = windowSize > 0?windowSize:0;
            timeBasedOTP = TimeBasedOTP.getInstance(cycle);
            // 动态口令为6位
            timeBasedOTP.init(6, salt);
            // 用毫秒当做时间戳
            long timeTemp = System.currentTimeMillis() + timeSinceEpoch * 1000 * 60; // 根据了位移需要计算一下时间戳

            if (compare(timeBasedOTP.generate(timeTemp))) {
                return new OtpVerifyResult(true, timeSinceEpoch , timeTemp);
            } else {
                // Example with offset 2 and window 1: it tries now+2, then now+3, then now+1
                // minutes, and a match at now+3 returns offset 3. At each step forward is tried
                // before backward.
                for (int i = 1; i <= windowSize; i++) {
                    long timeGap = i * 1000 * 60;
                    long timeForward = timeTemp + timeGap;
                    if (compare(timeBasedOTP.generate(timeForward))) {
                        return new OtpVerifyResult(true, timeSinceEpoch + i , timeForward);
                    }
                    long timeBackward = timeTemp - timeGap;
                    if (compare(timeBasedOTP.generate(timeBackward))) {
                        return new OtpVerifyResult(true, timeSinceEpoch - i , timeBackward);
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            return new OtpVerifyResult(false, "验证失败,不支持的令牌算法");
        }

        return new OtpVerifyResult(false, "动态口令验证失败");

    }

}
