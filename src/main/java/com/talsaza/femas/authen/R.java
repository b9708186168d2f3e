package com.talsaza.femas.authen;

public final class R {
    private R() {
    }
}
