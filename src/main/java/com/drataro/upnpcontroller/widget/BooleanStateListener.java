package com.drataro.upnpcontroller.widget;

/**
 * 두 가지 상태만을 가지는 객체의 변경을 통보하기 위한 리스너 인터페이스
 */
public interface BooleanStateListener {

    /**
     * 객체의 상태 변경 시 호출된다.
     */
    void onStateChanged(boolean state);
}
