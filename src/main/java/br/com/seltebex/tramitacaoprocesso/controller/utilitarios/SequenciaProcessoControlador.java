/*
 * Reads and configures each client's process number sequence, with the session JWT supplying the
 * client id and opening every database connection. buscarUltimoCodigoProcesso compares the stored
 * sequence code with the highest process code of the current year and returns the larger.
 * cadastrarCodigoSequenciaProcesso lets only administrator roles save the form's sequence inside a
 * transaction and reports the outcome as messages rather than exceptions.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.SequenciaDAO;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.SequenciaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.UUID;

public class SequenciaProcessoControlador {

    private TramitacaoProcessoSessaoJwt sessaoJwt;


    public SequenciaProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }
    

    public Integer buscarUltimoCodigoProcesso(){

        Integer resultado;

        // The client id is resolved through ComumControlador for the shared PROCESSO table, not
        // read straight from the session as in cadastrarCodigoSequenciaProcesso.
        UUID idClienteProcesso  = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
        
        Integer codigoSequenciaProcesso;
        Integer codigo;

        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            SequenciaDAO sequenciaDao = new SequenciaDAO(conexao);

            codigoSequenciaProcesso = sequenciaDao.buscarUltimoCodigoSequenciaProcessoPorIdCliente(idClienteProcesso);
            // Only processes of the current calendar year count, taken from the year of the
            // present date.
            codigo = processoDao.buscarUltimoCodigoPorIdCliente(idClienteProcesso, TreatDate.getYear(new Date()));

            // Keeps the larger code, e.g. sequence 120 and highest process 95 give 120; equal
            // values give codigo. Both are unboxed here, so a null from either DAO throws
            // NullPointerException.
            resultado = codigoSequenciaProcesso > codigo ? codigoSequenciaProcesso : codigo; 
        }

        return resultado;
    }

    public EsMensagens cadastrarCodigoSequenciaProcesso(SequenciaFormulario formulario, HttpServletRequest request){
        
        // A null form becomes an empty one so the later getSequencia calls have a SequenciaVO to
        // read.
        if (formulario == null) {
            formulario = new SequenciaFormulario();
        }
        
        EsMensagens esMensagens = new EsMensagens();
        UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(this.sessaoJwt).verificarNivelAutoridadeUsuario(request);

        SequenciaProcessoModel sequenciaModel = new SequenciaProcessoModel();
        sequenciaModel = formulario.getSequencia().popularSequenciaProcessoModelAtravesDoFormulario(sequenciaModel);

        sequenciaModel.setIdCliente(idCliente);

        // Only the two administrator levels may write; any other role skips the database entirely
        // and gets the warning below.
        if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario) || NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario)) {
            try(Conexao conexao = new Conexao(this.sessaoJwt)){
                final SequenciaDAO sequenciaDAO = new SequenciaDAO(conexao);
                // The transaction starts before the lookup so the read and the save share it; any
                // exception inside rolls back and becomes an error message instead of propagating.
                conexao.beginTransaction();
                try {
            
                    // The model prepared above is replaced by the client's stored sequence, or by
                    // a fresh one for this client when none exists.
                    sequenciaModel = sequenciaDAO.buscarSequenciaPorIdCliente(idCliente);
                    if(sequenciaModel == null)
                    {
                        sequenciaModel = new SequenciaProcessoModel();
                        sequenciaModel.setIdCliente(idCliente);
                        sequenciaModel = formulario.getSequencia().popularSequenciaProcessoModelAtravesDoFormulario(sequenciaModel);
                    }
                    else 
                    {
                        UUID idSequencia = sequenciaModel.getIdSequenciaProcesso();

                        sequenciaModel = formulario.getSequencia().popularSequenciaProcessoModelAtravesDoFormulario(sequenciaModel);
                        // The stored id is put back after copying the form, so the saved model
                        // keeps the existing sequence's id whatever the form holds.
                        sequenciaModel.setIdSequenciaProcesso(idSequencia);
                    }
            
                    if (!esMensagens.contemErro()) {
                        sequenciaModel = sequenciaDAO.gravar(sequenciaModel);
                        esMensagens.adicionarNovoSucesso("Número do próximo processo registrado.");
                        // Commit comes only after gravar returns; if gravar throws, the catch
                        // rolls back and the success message stays alongside the error.
                        conexao.commitTransaction();
                    }
            
                } catch (Exception e) {
                    conexao.rollbackTransaction();
                    e.printStackTrace();
                    esMensagens.adicionarNovoErro("Não foi possível registrar o número do próximo processo.");
                }
            }
            return esMensagens;
        }
        // For non-administrators nothing is read or written, and only a warning is added to the
        // messages.
        return esMensagens.adicionarNovoAviso("Somente usuário nível administrador pode configurar.");
        
    }
}
