/*
 * Read-only view of a signed attachment, giving its local file name, signing time and attachment.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import java.sql.Timestamp;

public interface AnexoAssinaturaWrapper
{
	public String BASE64_MIME = "data:application/pdf;base64";

	String getNomeArqLocal();

	Timestamp getDataAssinatura();

	AnexoWrapper getAnexoWrapper();
}
