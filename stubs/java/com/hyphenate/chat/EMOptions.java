// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): init options.
// The in-memory client has nothing to configure, so no option is kept.
package com.hyphenate.chat;

public class EMOptions {
}
