package com.meltera.enterprisetwo.domain.push;

public class IdpAuth2FactorData {
}
