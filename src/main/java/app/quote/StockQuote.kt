package app.quote

import com.google.gson.annotations.SerializedName

/**
 * 股票报价对象
 */
class StockQuote(

    /** 股票代码 */
    @SerializedName("stk")
    val stockCode: String? = null,

    /** 股票名称 */
    @SerializedName("n")
    val name: String? = null,

    /** 涨跌价差 */
    @SerializedName("d")
    var delta: String? = null,

    /** 股票市场码 */
    @SerializedName("c")
    val code:String? = null,

    /** 涨跌额 */
    @SerializedName("chg")
    var change: String? = null,

    /** 涨跌幅 */
    @SerializedName("chgp")
    var changePercent: String? = null,

    /** 成交量 */
    @SerializedName("v")
    var volume: String? = null,

    /** 昨日成交量 */
    @SerializedName("yv")
    val yesterdayVolume: String? = null,

    /** 评分 */
    @SerializedName("sc")
    val sc: String? = null,

    /** 证券类型 */
    @SerializedName("tp")
    val type: String? = null,

    /** 买入价 */
    @SerializedName("bp")
    val bidPrice: String? = null,

    /** 现价 */
    @SerializedName("cv")
    var currentValue: String? = null,

    /** 市场标识 */
    @SerializedName("m")
    var market: String? = null,

    /** 量比 */
    @SerializedName("vr")
    val volumeRatio: String? = null,

    /** 成交金额 */
    @SerializedName("to")
    val turnover: String? = null,

    /** 月度涨幅 */
    @SerializedName("mchgp")
    val monthChangePercent: String? = null,

    @SerializedName("iocnt")
    val ioCount: String? = null,

    @SerializedName("r")
    val ratio: String? = null,

    /** 20日均价 */
    @SerializedName("p20")
    val price20: String? = null,

    /** 60日均价 */
    @SerializedName("p60")
    val price60: String? = null,

    /** 240日均价 */
    @SerializedName("p240")
    val price240: String? = null,

    /** 20日均量 */
    @SerializedName("v20")
    val volume20: String? = null,

    /** 虚拟成交量 */
    @SerializedName("vir")
    val virtualVolume: String? = null,

    /** 净流 */
    @SerializedName("net")
    val net: String? = null,

    /** 20日最高 */
    @SerializedName("h20")
    val high20: String? = null,

    /** 60日最高 */
    @SerializedName("h60")
    val high60: String? = null,

    /** 120日最高 */
    @SerializedName("h120")
    val high120: String? = null,

    /** 20日最低 */
    @SerializedName("l20")
    val low20: String? = null,

    /** 60日最低 */
    @SerializedName("l60")
    val low60: String? = null,

    /** 120日最低 */
    @SerializedName("l120")
    val low120: String? = null,

    /** 基金净值 */
    @SerializedName("fv")
    val fundValue: String? = null,

    /** 基金折价率 */
    @SerializedName("fr")
    val fundRate: String? = null,

    /** 跟踪指数净值 */
    @SerializedName("iv")
    val indexValue: String? = null,

    /** 跟踪指数偏离率 */
    @SerializedName("ir")
    val indexRate: String? = null,

    /** 10日基金净值 */
    @SerializedName("fv10")
    val fundValue10: String? = null,

    /** 10日涨跌额 */
    @SerializedName("chg10")
    val change10: String? = null,

    /** 10日涨跌幅 */
    @SerializedName("chgp10")
    val changePercent10: String? = null,

    @SerializedName("r1")
    val ratio1: String? = null,

    @SerializedName("r2")
    val ratio2: String? = null,

    @SerializedName("r3")
    val ratio3: String? = null,

    /** 10日跟踪指数净值 */
    @SerializedName("iv10")
    val indexValue10: String? = null,

    @SerializedName("v1")
    val volume1: String? = null,

    @SerializedName("v2")
    val volume2: String? = null,

    @SerializedName("fiv10")
    val fundIndexValue10: String? = null,

    @SerializedName("mv10")
    val marketValue10: String? = null,

    /** 年利率 */
    @SerializedName("yr")
    val yearRate: String? = null,

    @SerializedName("mr")
    val marketRate: String? = null,

    @SerializedName("mgr")
    val marketGrowthRate: String? = null,

    /** 年增长率 */
    @SerializedName("ygr")
    val yearGrowthRate: String? = null,

    @SerializedName("hy")
    val hyRate: String? = null,

    @SerializedName("hy3")
    val hy3: String? = null,

    @SerializedName("mm")
    val monthlyMm: String? = null,

    @SerializedName("r4")
    val ratio4: String? = null,

    @SerializedName("r5")
    val ratio5: String? = null,

    /** 每股收益 */
    @SerializedName("eps")
    val eps: String? = null,

    @SerializedName("hy10")
    val hy10: String? = null
)
