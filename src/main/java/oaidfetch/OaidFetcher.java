package oaidfetch;

import android.content.Context;
import oaidresult.OaidResult;

/** Asks the device's provider for the OAID. */
public interface OaidFetcher {
  OaidResult fetch(Context context);
}
