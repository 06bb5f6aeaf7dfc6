package com.example.myfirstmod.client;

import com.example.myfirstmod.BrowserPackets;

/** A command block editor with a name box, filled from the server's OpenReply for its block. */
public interface NameEditor {
    void ccb$accept(BrowserPackets.OpenReply reply);
}
