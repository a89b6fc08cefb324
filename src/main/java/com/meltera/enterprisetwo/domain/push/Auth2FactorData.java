package com.meltera.enterprisetwo.domain.push;

public class Auth2FactorData {
}
