package com.meltera.enterprisetwo.constants;

public class ErrorNumberConstants {
}
