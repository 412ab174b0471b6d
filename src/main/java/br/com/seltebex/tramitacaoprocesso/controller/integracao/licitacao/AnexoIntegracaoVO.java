/*
 * Request and response payload for merging licitação attachments: it names the target licitação
 * and the files to merge, and carries back validation messages and the saved attachment's data.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.licitacao;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.List;

@Data
public class AnexoIntegracaoVO {
    private Integer codEntidade;
    private Integer exercicio;
    private Integer codLicitacao;
    private Integer codTipoLicitacao;
    private String nomeArquivo;
    private Boolean ehPraPublicar;
    private Integer operador;
    private List<ArquivoVO> arquivos;
    private EsMensagens esMensagens;
    private RetornoAnexoVO retorno;

}
