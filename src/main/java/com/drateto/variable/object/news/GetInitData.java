package com.drateto.variable.object.news;

/**
 * The news home's start data: news categories, channels, video channels and statements.
 */
public class GetInitData {
    public MtkCates[] categories = new MtkCates[0];
    public Channels[] channels = new Channels[0];
    public VideoChannel[] videoChannels = new VideoChannel[0];
    public Declarations[] declarations = new Declarations[0];
}
