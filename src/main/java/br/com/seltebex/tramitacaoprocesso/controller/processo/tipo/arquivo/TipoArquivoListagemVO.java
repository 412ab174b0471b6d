/*
 * Turns a TipoArquivoModel into a flat listing row. The id, code and name are copied as they are,
 * and the accepted format is reduced to its format string. Lombok supplies the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo;

import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoModel;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@Data
@NoArgsConstructor
public class TipoArquivoListagemVO {

    private UUID idTipoArquivo;

    private Integer codigo;

    private String tipoArquivo;

    private String formatoAceito;

    public TipoArquivoListagemVO(TipoArquivoModel tipoArquivo) {
        this.idTipoArquivo = tipoArquivo.getIdTipoArquivo();
        this.tipoArquivo = tipoArquivo.getTipoArquivo();
        this.codigo = tipoArquivo.getCodigo();
        // The model must have an accepted format set, because getFormatoAceito() is dereferenced
        // without a check.
        this.formatoAceito = tipoArquivo.getFormatoAceito().getFormato();
    }
}
