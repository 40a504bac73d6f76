package com.brileren.internal;

public interface EventSource {
}
