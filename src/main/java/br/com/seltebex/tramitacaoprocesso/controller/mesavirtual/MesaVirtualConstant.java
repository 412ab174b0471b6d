package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import java.util.UUID;

public interface MesaVirtualConstant {
	
	/**
	 * Fixed identifiers compared by value; keep them unchanged once referenced.
	 */
	UUID ID_MESA_VIRTUAL_GAVETA_TODOS = UUID.fromString("d8e42d6b-797f-4fcf-82c5-401552f1ccf6");
	UUID ID_MESA_VIRTUAL_PASTA_TODOS = UUID.fromString("5f58825f-d6de-40c2-8e55-28aa72bcfe9b");

}
