package net.dravafen.papertrell.pushnotification;

/**
 * The Kindle store's push provider. The project's one provider is GCMHandler, so the Kindle
 * registration goes through it; the context comes with retrieveRegistrationID.
 */
public class ADMKindle extends GCMHandler {

    public ADMKindle() {
        // There is no context here; retrieveRegistrationID supplies it.
        super(null);
    }
}
