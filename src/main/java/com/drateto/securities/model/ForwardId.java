package com.drateto.securities.model;

/**
 * Constant names mix casing (account, back, homePage). Enum.valueOf is case-sensitive, so any name
 * looked up as text must match exactly.
 */
public enum ForwardId {
	/**
	 * 股票下單
	 **/
	StockOrder,

	/**
	 * 當沖下單
	 **/
    StockDayTradeOrder,

    /**
     * 當沖下單預設委託價
     **/
    StockDayTradeDefaultPriceOrder,

    /**
     * 零股下單
     **/
    OddLotOrder,

	/**
	 * 複式單下單
	 **/
	FuturesOptionsOrder,

	/**
	 * 期貨下單
	 **/
	FuturesOrder,

	/**
	 * 選擇權下單
	 **/
	OptionsOrder,

	SubBrokerageOrder,

	/**
	 * 國外期貨
	 **/
	OverseasFuturesOrder,

	/**
	 * 國外選擇權
	 **/
	OverseasOptionsOrder,

	/**
	 * 主選單
	 **/
	MainMenu,

	/**
	 * 圖台
	 **/
	RtDiagram,

	/**
	 * 走勢圖
	 **/
	StockQuotation,

	/**
	 * 帳務異動
	 **/
	account,

	/**
	 * 返回上一頁
	 **/
	back,

	/**
	 * 返回登入商 登入商登錄畫面
	 **/
	historyBack,

	/**
     * 密碼異動
     **/
	AccChangeOrder,
    /**
     * 委託速成
     **/
    StockSeldaRex,
    FuturesSeldaRex,
    OptionSeldaRex,
    OverSeasSeldaRex,
    /**
     * 首頁
     **/
    homePage,

    FBSPostWebView,
    FBSToPostWebView
}
