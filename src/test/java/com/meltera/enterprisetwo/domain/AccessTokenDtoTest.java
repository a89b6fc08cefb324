/*
 * Round-trips AccessTokenDto's static store on the application context. Stored tokens are read
 * back as fields and through getAccessToken's "access_token" entry. After a delete, the getter
 * returns an object with null tokens. A later store of null leaves the saved token in place.
 */
package com.meltera.enterprisetwo.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccessTokenDtoTest {

    @Test
    public void storedTokensAreReadBackAndGoneAfterDelete() {
        Context context = RuntimeEnvironment.getApplication();
        AccessTokenDto dto = new AccessTokenDto();
        dto.accessToken = "at-1";
        dto.refreshToken = "rt-1";

        AccessTokenDto.storeAccessTokenDtoInfo(context, dto);
        AccessTokenDto stored = AccessTokenDto.getAccessTokenDto(context);
        assertEquals("at-1", stored.accessToken);
        assertEquals("rt-1", stored.refreshToken);
        // getAccessToken exposes the same stored token under the "access_token" key.
        assertEquals("at-1", AccessTokenDto.getAccessToken(context).get("access_token"));

        AccessTokenDto.deleteAccessTokenDtoInfo(context);
        AccessTokenDto deleted = AccessTokenDto.getAccessTokenDto(context);
        // Delete does not make the getter return null; callers must test the fields instead.
        assertNotNull(deleted);
        assertNull(deleted.accessToken);
        assertNull(deleted.refreshToken);
    }

    @Test
    public void storingNullKeepsTheTokenThere() {
        Context context = RuntimeEnvironment.getApplication();
        AccessTokenDto dto = new AccessTokenDto();
        dto.accessToken = "at-2";
        AccessTokenDto.storeAccessTokenDtoInfo(context, dto);

        // A null argument is ignored rather than clearing the store, so "at-2" is still read back.
        AccessTokenDto.storeAccessTokenDtoInfo(context, null);

        assertEquals("at-2", AccessTokenDto.getAccessTokenDto(context).accessToken);
    }
}
