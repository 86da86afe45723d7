// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): base of message bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
