package com.jalrorel.news.item;

/**
 * Base interface for a news item: either one received from the network or a local one.
 */
public interface NewsItem
{
}
