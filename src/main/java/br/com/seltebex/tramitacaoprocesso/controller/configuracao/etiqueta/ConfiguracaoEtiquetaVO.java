/*
 * Carries the label configuration between the stored model and the form. The model is kept as its
 * enum constant name, together with the description, output format and continuous flag derived
 * from it, and dates are kept as formatted text. The save path goes back through toEntity, which
 * rebuilds only the client id, model and DPI.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ConfiguracaoEtiquetaModel;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ModeloEtiqueta;

import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConfiguracaoEtiquetaVO {

    private static final String FORMATO_DATA = "dd/MM/yyyy HH:mm:ss";

    private UUID idCliente;
    private String modelo;
    private String descricaoModelo;
    private String formatoSaida;
    private boolean continuo;
    private Integer dpi;
    private String dataCriacao;
    private String dataAtualizacao;
    private String usuarioCriador;
    private String usuarioAtualizador;

    /**
     * A stored row without a model shows the default model, but its DPI is copied as is and may
     * stay null; dates are rendered as day/month/year with 24-hour time.
     */
    public ConfiguracaoEtiquetaVO(ConfiguracaoEtiquetaModel configEtiqueta) {
        ModeloEtiqueta modeloEtiqueta = configEtiqueta.getModelo() != null
                ? configEtiqueta.getModelo()
                : ModeloEtiqueta.getPadrao();
        this.idCliente = configEtiqueta.getIdCliente();
        this.dpi = configEtiqueta.getDpi();
        this.aplicarModelo(modeloEtiqueta);
        if (configEtiqueta.getDataCriacao() != null) {
            this.dataCriacao = new SimpleDateFormat(FORMATO_DATA).format(configEtiqueta.getDataCriacao());
        }
        if (configEtiqueta.getDataAtualizacao() != null) {
            this.dataAtualizacao = new SimpleDateFormat(FORMATO_DATA).format(configEtiqueta.getDataAtualizacao());
        }
    }

    public void aplicarModelo(ModeloEtiqueta modeloEtiqueta) {
        this.modelo = modeloEtiqueta.name();
        this.descricaoModelo = modeloEtiqueta.getDescricao();
        this.formatoSaida = modeloEtiqueta.getFormatoSaida().name();
        this.continuo = modeloEtiqueta.isContinuo();
    }

    /**
     * Only the client id, model and DPI reach the entity; derived fields, dates and user names are
     * ignored, and the service fills the audit fields itself.
     */
    public ConfiguracaoEtiquetaModel toEntity() {
        ConfiguracaoEtiquetaModel configEtiqueta = new ConfiguracaoEtiquetaModel();
        configEtiqueta.setIdCliente(this.idCliente);
        configEtiqueta.setModelo(ModeloEtiqueta.resolver(this.modelo));
        configEtiqueta.setDpi(this.dpi);
        return configEtiqueta;
    }

}
