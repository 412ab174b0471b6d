/*
 * Form object that bundles messages, a process, a person and a list of attachments; Lombok @Data
 * generates the accessors, and every field starts as a fresh empty instance so callers can fill it
 * without null checks.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaScpVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class AlteracaoCadastralFormulario {
    private EsMensagens esMensagens = new EsMensagens();
    private ProcessoVO processo = new ProcessoVO();
    private PessoaScpVO pessoa = new PessoaScpVO();
    private List<AnexoVO> anexos = new ArrayList<>();
}
