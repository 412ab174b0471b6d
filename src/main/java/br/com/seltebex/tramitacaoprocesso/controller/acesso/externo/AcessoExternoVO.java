package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;

import com.google.gson.annotations.Expose;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Dados da entidade no acesso externo (id, nome e parâmetros da abertura pela web) e, lido do
 * serviço de contas, cada link padrão do acesso externo.
 */
@Data
@NoArgsConstructor
public class AcessoExternoVO {

    /**
     * id do cliente (entidade)
     */
    private UUID id;

    /**
     * Nome da entidade ou do link
     */
    @Expose
    private String nome;

    /**
     * Icone associado ao link
     */
    @Expose
    private String iconeFontAwesome;

    /**
     * Link base (absoluto) de apresentação
     */
    @Expose
    private String link;

    private Boolean aberturaWeb;
    private Boolean aceiteEletronico;
    private String mensagemEsqueciProcesso;
    private Integer tamanhoMaximoArquivo;
    private Integer quantidadeArquivosSimultaneosUpload;

    public AcessoExternoVO(ParametroModel parametro) {
        this.aberturaWeb = parametro.getAberturaWeb();
        this.aceiteEletronico = parametro.getAceiteEletronico();
        this.mensagemEsqueciProcesso = parametro.getMensagemEsqueciProcesso();
        this.tamanhoMaximoArquivo = parametro.getTamanhoMaximoArquivo();
        this.quantidadeArquivosSimultaneosUpload = parametro.getQuantidadeArquivosSimultaneosUpload();
    }

}
