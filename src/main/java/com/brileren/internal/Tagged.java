package com.brileren.internal;

public interface Tagged {
}
