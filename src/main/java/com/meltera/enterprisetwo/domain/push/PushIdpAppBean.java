package com.meltera.enterprisetwo.domain.push;

/**
 * The IdpAuth2FactorData push as PushHandlerFactory parses it and hands it to
 * IdpAppAuth2FactorActivity.
 */
public class PushIdpAppBean extends IdpAuth2FactorData {
}
