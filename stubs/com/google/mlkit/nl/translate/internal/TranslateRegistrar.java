// Stand-in for ML Kit's translate API (com.google.mlkit:translate is not served here); not the real library.
// Registers TranslateModelManager with the real RemoteModelManager for TranslateRemoteModel; named in the
// manifest under com.google.mlkit.common.internal.MlKitComponentDiscoveryService.
package com.google.mlkit.nl.translate.internal;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.Collections;
import java.util.List;

public class TranslateRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(
                Component.intoSetBuilder(RemoteModelManager.RemoteModelManagerRegistration.class)
                        .add(Dependency.required(MlKitContext.class))
                        .factory(container -> {
                            TranslateModelManager manager = new TranslateModelManager(
                                    container.get(MlKitContext.class).getApplicationContext());
                            return new RemoteModelManager.RemoteModelManagerRegistration(
                                    TranslateRemoteModel.class, () -> manager);
                        })
                        .build());
    }
}
