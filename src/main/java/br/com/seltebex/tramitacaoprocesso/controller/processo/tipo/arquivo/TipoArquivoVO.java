/*
 * Carries file-type data between a TipoArquivoModel and a form, in both directions. Going out, the
 * constructor copies the fields, exposes the accepted format as an integer id plus its format
 * string, and turns the dates into text. Coming back, popularTipoArquivoModelAtravesDoFormulario
 * writes the code, the name and the format id onto a model. The constructor never fills
 * usuarioCriador or usuarioAtualizador.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo;

import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.FormatoArquivoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoModel;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.text.SimpleDateFormat;
import java.util.UUID;

@Data
@NoArgsConstructor
public class TipoArquivoVO {

    private UUID id;

    private Integer codigo;

    private String tipoArquivo;

    private Integer formatoAceito;

    private String mimeType;

    private String dataCriacao;

    private String dataAtualizacao;

    private String usuarioCriador;

    private String usuarioAtualizador;

    public TipoArquivoVO(TipoArquivoModel tipoArquivo) {
        this.id = tipoArquivo.getIdTipoArquivo();
        this.codigo = tipoArquivo.getCodigo();
        this.tipoArquivo = tipoArquivo.getTipoArquivo();

        // The accepted format is optional here; without one, mimeType and formatoAceito stay null.
        if (tipoArquivo.getFormatoAceito() != null) {
            this.mimeType = tipoArquivo.getFormatoAceito().getFormato();
            this.formatoAceito = tipoArquivo.getFormatoAceito().getIdFormatoArquivo();
        }

        // The creation date must be present. The pattern gives a two-digit day and month, a
        // four-digit year and 24-hour time.
        this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tipoArquivo.getDataCriacao());

        if (tipoArquivo.getDataAtualizacao() != null) {
            this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tipoArquivo.getDataAtualizacao());
        }

    }

    /**
     * Every one of the three fields is overwritten, so an absent form value clears the model's
     * value instead of keeping it. The method returns the same instance it was given.
     */
    public TipoArquivoModel popularTipoArquivoModelAtravesDoFormulario(TipoArquivoModel tipoArquivo) {

        if (this.codigo != null) {
            tipoArquivo.setCodigo(this.codigo);
        } else {
            tipoArquivo.setCodigo(null);
        }

        // A blank or whitespace-only name such as "  " is stored as null.
        if (this.tipoArquivo != null && !this.tipoArquivo.isBlank()) {
            tipoArquivo.setTipoArquivo(this.tipoArquivo);
        } else {
            tipoArquivo.setTipoArquivo(null);
        }

        if (this.formatoAceito != null) {
            // Only the id is set on a new format object, so the model refers to the format by its
            // id alone.
            FormatoArquivoModel formato = new FormatoArquivoModel();
            formato.setIdFormatoArquivo(this.formatoAceito);
            tipoArquivo.setFormatoAceito(formato);
        } else {
            tipoArquivo.setFormatoAceito(null);
        }

        return tipoArquivo;
    }
}
