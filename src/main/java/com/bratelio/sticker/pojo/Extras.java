/*
 * Empty Event subclass that OnlineCard and OnlineSticker each hold as transient extras.
 */
package com.bratelio.sticker.pojo;

import event.Event;

public class Extras extends Event {

}
