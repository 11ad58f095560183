package model;

/**
 * One result of an account query page (a row the user picked, or the page's answer), handed to the
 * page's ActionCallback with onResult and onSelect. Those who take it read nothing of it yet.
 */
public class ResultItem {
}
