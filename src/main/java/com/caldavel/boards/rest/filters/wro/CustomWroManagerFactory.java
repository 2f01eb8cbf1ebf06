package com.caldavel.boards.rest.filters.wro;

import ro.isdc.wro.extensions.model.factory.JsonModelFactory;
import ro.isdc.wro.manager.factory.BaseWroManagerFactory;
import ro.isdc.wro.model.factory.WroModelFactory;

/**
 * {@link BaseWroManagerFactory} extension that reads the model through a JSON based {@link WroModelFactory}.
 *
 */
public class CustomWroManagerFactory
    extends BaseWroManagerFactory {
  @Override
  protected WroModelFactory newModelFactory() {
    // The model is read as JSON, so the model definition must be written in JSON.
    return new JsonModelFactory();
  }
}
