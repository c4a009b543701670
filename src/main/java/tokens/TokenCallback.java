package tokens;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;

import app.qr.LinkPresenter;

/** Hands a newly issued contact token to the presenter (kind 20). */
public class TokenCallback implements Utilities.Callback<TLRPC.TL_exportedContactToken> {
    private final LinkPresenter presenter;

    public TokenCallback(LinkPresenter presenter, int kind) {
        this.presenter = presenter;
    }

    @Override
    public void run(TLRPC.TL_exportedContactToken token) {
        // Passes the token on unchanged.
        presenter.setToken(token);
    }
}
