package com.drateto.finance.chart;

import java.util.Properties;

import config.PropertyLoader;
import x4.TechChartBuilder;
import x4.TechParam;

/**
 * The parameter sets of the technical formulas, by formula code (101 a main chart, 201 a sub chart,
 * 301 a chip chart: the category is code / 100). A formula's rows come from the setting
 * TECH_PARAM_<code> (see x4.TechParam); a formula without it has no parameters.
 */
public class TechChartFactory {
    private static String definition(int code) {
        Properties props = PropertyLoader.getProperties();
        return props.getProperty("TECH_PARAM_" + code);
    }

    /** A fresh parameter set of the formula, or null when it has no parameters. */
    public static TechParam createParam(int code) {
        return createBuilder(code).build();
    }

    public static TechChartBuilder createBuilder(int code) {
        return new TechChartBuilder("TechChart" + code, code / 100, definition(code));
    }
}
