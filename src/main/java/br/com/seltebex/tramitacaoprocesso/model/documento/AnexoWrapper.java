/*
 * Signable attachment that exposes its id, its PAdES level and its content for a given path.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;

import java.util.UUID;

public interface AnexoWrapper
{
	String getAnexo(String caminho);

	UUID getId();

	NivelPAdES getNivelPades();
}
