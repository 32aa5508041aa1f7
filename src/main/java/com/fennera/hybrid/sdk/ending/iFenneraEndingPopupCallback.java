package com.fennera.hybrid.sdk.ending;

import com.fennera.hybrid.sdk.Key;

/**
 * onLoadedAdInfo reports load results and show-time failures alike, so false can also arrive after
 * show().
 */
public interface iFenneraEndingPopupCallback {
    /**
     * 초기화 된 값을 담고 있는 콜백 인터페이스
     * @param isAdFill - true이면 정상로드
     * @param errMsg - isAdFill 값이 true가 아닐경우 메세지 담고 있음
     *
     */
    void onLoadedAdInfo(boolean isAdFill, String errMsg);

    /**
     * 엔딩배너에서의 클릭 이벤트 콜백
     * @param keyCode - 종료, 종료안함, 배너클릭시 리턴
     */
    void onClickEvent(Key.ENDING_KEYCODE keyCode);

    /**
     * 엔딩배너 오픈시 콜백
     */
    void onOpened();

    /**
     * 엔딩배너 닫혔을때 콜백
     */
    void onClosed();

}
